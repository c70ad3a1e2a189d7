/*
 * A read-only view that a render pass walks by index, from 0 to getItemCount() - 1.
 */
package app.render;

/**
 * An ordered list of scene items that one render pass draws, first to last.
 */
public interface SceneGraph {
    int getItemCount();

    SceneItem getItem(int index);
}
