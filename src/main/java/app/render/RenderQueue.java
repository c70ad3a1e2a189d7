/*
 * A type-3 scene item that is also a SceneGraph, so a queue can be nested as an item and can also
 * be read as a pass's graph. getItem indexes the items in insertion order.
 */
package app.render;

import java.util.ArrayList;

/**
 * Type 3: a group of items drawn in the order they were added.
 */
public class RenderQueue extends SceneItem implements SceneGraph {
    public ArrayList<SceneItem> items = new ArrayList<SceneItem>();

    public RenderQueue() {
        super(3);
    }

    public void add(SceneItem item) {
        items.add(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SceneItem getItem(int index) {
        return items.get(index);
    }
}
