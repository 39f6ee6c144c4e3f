package org.litepal.crud;

import org.litepal.LitePal;

/**
 * Stands in for LitePal's model base class (org.litepal.crud.LitePalSupport). LitePal is not
 * served by any registry the build uses, so this small replacement holds only what the app calls.
 * It keeps no fields of its own: the model's own {@code id} field holds the row id, and Gson
 * writes the models into backups.
 */
public class LitePalSupport {

    /**
     * Inserts this model as a new row and sets its id, or updates its row once it has an id.
     */
    public boolean save() {
        return LitePal.save(this);
    }
}
