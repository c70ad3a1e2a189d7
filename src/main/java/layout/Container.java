/*
 * Groups a message handler for item catalogs with lists of child nodes and text labels, both
 * starting empty.
 */
package layout;

import java.util.ArrayList;

import app.socket.MessageHandler;
import app.store.ItemCatalog;

public class Container {
    public MessageHandler<ItemCatalog> handler = null;
    public ArrayList<ChildNode> items = new ArrayList<ChildNode>();
    public ArrayList<TextItem> labels = new ArrayList<TextItem>();
}
