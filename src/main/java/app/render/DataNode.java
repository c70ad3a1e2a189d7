/*
 * Scene item of type 0 that wraps a single render-state command. The command is stored as given,
 * with no null check.
 */
package app.render;

import app.render.state.RenderCommand;

/**
 * Type 0: carries one render-state command.
 */
public class DataNode extends SceneItem {
    public RenderCommand command;

    public DataNode(RenderCommand command) {
        super(0);
        this.command = command;
    }

    public RenderCommand getCommand() {
        return command;
    }
}
