/*
 * Holds the database instance and class and returns the object a database method produces for a
 * type.
 */
package app.dbapi

import com.obsavel.libenjoystore.db.EnBaseDatabase

object DatabaseServiceLocator {

    private lateinit var roomDatabase: EnBaseDatabase

    private lateinit var roomClass: Class<*>

    /**
     * The first declared method whose return type equals service is invoked; otherwise null.
     */
    fun findDaoMethod(service: Class<*>): Any? {
        roomClass.declaredMethods.forEach {
            if (it.returnType == service) {
                return it.invoke(roomDatabase)
            }
        }
        return null
    }
}
