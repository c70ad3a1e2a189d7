/*
 * Holds a group id, a version number and a list of app items.
 */
package app.update;

import java.util.ArrayList;

public class AppGroup {
    public int groupId;
    public int version;
    public ArrayList<AppItem> items = new ArrayList<AppItem>();
}
