/*
 * Holds a screen's scene as a list of render queues. addNode always fills the last queue and
 * creates the first one on demand. getChild hands each queue out through the SceneGraph view that
 * a render pass reads.
 */
package app.render;

import java.util.ArrayList;

/**
 * Root of a screen's scene: a list of graphs, each drawn by a separate pass of the screen's render
 * group.
 */
public class RenderGroupNode {
    public ArrayList<RenderQueue> children = new ArrayList<RenderQueue>();

    public int getChildCount() {
        return children.size();
    }

    public SceneGraph getChild(int index) {
        return children.get(index);
    }

    /**
     * Appends the item to the last graph, which is made on the first call.
     */
    public void addNode(SceneItem item) {
        if (children.isEmpty()) {
            children.add(new RenderQueue());
        }
        // After clearChildren, the next addNode starts a fresh queue, so an item never lands in a
        // discarded one.
        children.get(children.size() - 1).add(item);
    }

    public void clearChildren() {
        children.clear();
    }

    /**
     * The scene keeps no per-frame state and no pending batches: update has nothing to advance and
     * the batch count is always 0.
     */
    public void update() {
    }

    public int getBatchCount() {
        return 0;
    }

    public void flushBatch() {
    }
}
