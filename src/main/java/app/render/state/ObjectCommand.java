/*
 * Kind-7 command: handlers bind the FramebufferBase payload, or unbind when the payload is null.
 */
package app.render.state;

import render.framebuffer.FramebufferBase;

public class ObjectCommand extends RenderCommand {
    public ObjectCommand() {
        kind = 7;
        payload = null;
    }

    public ObjectCommand(FramebufferBase framebuffer) {
        kind = 7;
        payload = framebuffer;
    }
}
