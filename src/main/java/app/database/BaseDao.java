/*
 * Gives every subclass its own UserDbHelper built from the given context.
 */
package app.database;

import android.content.Context;

public abstract class BaseDao {

    public UserDbHelper dbHelper;

    public BaseDao(Context context) {
        dbHelper = new UserDbHelper(context);
    }
}
