package layout;

import java.util.ArrayList;

import app.socket.j_2;
import app.store.ItemCatalog;

/**
 * handler starts null, while items and labels start as empty lists.
 */
public class Container {
    public j_2<ItemCatalog> handler = null;
    public ArrayList<ChildNode> items = new ArrayList<ChildNode>();
    public ArrayList<TextItem> labels = new ArrayList<TextItem>();
}
