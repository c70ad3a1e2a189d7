/*
 * Executes render commands as OpenGL ES 2.0 calls, choosing the action by each command's kind
 * number and reading flag, x, y, width, height or payload as that kind defines. begin sets the
 * baseline state for a frame: depth test and depth writes on, all color channels writable, alpha
 * blending on and culling off. Clip rects use the camera given to the handler and the inherited
 * scissorStack, so a camera must be set after begin for them to take effect.
 */
package app.render.state;

import android.content.Context;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.config.CyririxEngine;
import app.camera.Camera;
import render.framebuffer.FramebufferBase;

public class GlStateApplier extends CommandHandler {
    public GlStateApplier(Context context, CyririxEngine host) {
        super(context, host);
    }

    @Override
    public boolean submit(RenderCommand renderCommand) {
        // Kind 0 clears depth together with color, so a clear-color command also resets depth.
        if (renderCommand.kind == 0) {
            GLES20.glClearColor(renderCommand.x, renderCommand.y, renderCommand.width, renderCommand.height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        } else if (renderCommand.kind == 1) {
            if (renderCommand.flag == 1) {
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            } else {
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            }

        } else if (renderCommand.kind == 2) {
            if (renderCommand.flag == 1) {
                GLES20.glEnable(GL10.GL_SCISSOR_TEST);
                GLES20.glScissor((int) renderCommand.x, (int) renderCommand.y, (int) renderCommand.width, (int) renderCommand.height);
            } else {
                GLES20.glDisable(GL10.GL_SCISSOR_TEST);
            }
        } else if (renderCommand.kind == 3) {
            if (renderCommand.flag == 1) {
                GLES20.glViewport((int) renderCommand.x, (int) renderCommand.y, (int) renderCommand.width, (int) renderCommand.height);
            } else {
                // Any flag other than 1 restores the full host surface.
                GLES20.glViewport(0, 0, getHost().getWidth(), getHost().getHeight());
            }

        } else if (renderCommand.kind == 4) {
            // Clip rects are ignored until a camera is set; begin resets it to null.
            if (getCamera() != null) {
                if (renderCommand.flag == 1) {
                    float hgt = getHost().getHeight();
                    float wdh = getHost().getWidth();
                    Camera cam = getCamera();
                    float camHgt = cam.viewportHeight;
                    float camWdh = cam.viewportWidth;
                    float camPosX = cam.position.x;
                    float camPosY = cam.position.y;

                    float camRight = camPosX + camWdh / 2.0f;
                    float camLeft = camPosX - camWdh / 2.0f;
                    float camBot = camPosY - camHgt / 2.0f;
                    float camTop = camPosY + camHgt / 2.0f;

                    // Camera units per pixel. Example: a viewport of 800x600 on a 1600x1200 host
                    // gives 0.5 on both axes.
                    float scaleY = camHgt / hgt;
                    float scaleX = camWdh / wdh;

                    float rectRight = renderCommand.x + renderCommand.width;
                    float rectTop = renderCommand.y + renderCommand.height;

                    // A rect with no overlap with the camera pushes a marker and makes no GL call,
                    // leaving the previous scissor state in place.
                    if (renderCommand.x > camRight || rectRight < camLeft ||
                            rectTop < camBot || renderCommand.y > camTop) {
                        scissorStack.push(Boolean.TRUE);
                    } else {

                        // Clamps the rect to the camera bounds and measures from the camera's
                        // bottom-left corner. Example: a camera at (400, 300) with viewport
                        // 800x600 and rect (100, 50, 200, 100) gives startX 100, endX 300, startY
                        // 50, endY 150.
                        float startX = Math.max(renderCommand.x, camLeft) - camLeft;
                        float endX = Math.min(rectRight, camRight) - camLeft;
                        float endY = Math.min(rectTop, camTop) - camBot;
                        float startY = Math.max(renderCommand.y, camBot) - camBot;


                        // Dividing by the scale converts to pixels; continuing the example gives
                        // scx 200, scw 600, scy 100, sch 300.
                        float scx = startX / scaleX;
                        float scy = startY / scaleY;
                        float scw = endX / scaleX;
                        float sch = endY / scaleY;
                        // A visible rect drops one pending off-camera marker, if there is one.
                        if (!scissorStack.empty()) {
                            scissorStack.pop();
                        }

                        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                        // scw and sch are end positions, so the size is their difference from the
                        // start; the example gives glScissor(200, 100, 400, 200), and the casts
                        // truncate fractions.
                        GLES20.glScissor((int) scx, (int) scy, (int) (scw - scx), (int) (sch - scy));
                    }

                } else {
                    // Each disable pops at most one marker, balancing one earlier push from an
                    // off-camera rect.
                    if (!scissorStack.empty()) {
                        scissorStack.pop();
                    }
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                }
            }

        } else if (renderCommand.kind == 5) {
            if (renderCommand.flag == 1) {
                GLES20.glDepthMask(true);
            } else {
                GLES20.glDepthMask(false);
            }
        } else if (renderCommand.kind != 6) {
            if (renderCommand.kind == 7) {
                if (renderCommand.payload == null) {
                    getHost().getFramebufferManager().unbind();

                } else if (renderCommand.payload instanceof FramebufferBase) {
                    getHost().getFramebufferManager().bind((FramebufferBase) renderCommand.payload);
                }
            } else if (renderCommand.kind == 8) {
                if (renderCommand.flag == 1) {
                    GLES20.glColorMask(true, true, true, true);
                } else {
                    GLES20.glColorMask(false, false, false, false);
                }
            } else if (renderCommand.kind == 9) {
                // Clears only the depth buffer, to the value in x.
                GLES20.glClearDepthf(renderCommand.x);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

            } else if (renderCommand.kind == 10) {
                // A kind-10 command of a class other than ColorMask is accepted but does nothing.
                if (renderCommand instanceof ColorMask) {
                    GLES20.glColorMask(((ColorMask) renderCommand).isRedEnabled(), ((ColorMask) renderCommand).isGreenEnabled(), ((ColorMask) renderCommand).isBlueEnabled(), ((ColorMask) renderCommand).isAlphaEnabled());
                }

            } else if (renderCommand.kind == 11) {
                if (renderCommand.flag == 0) {
                    GLES20.glDisable(GLES20.GL_CULL_FACE);
                } else {
                    GLES20.glEnable(GLES20.GL_CULL_FACE);
                    // Any nonzero x selects front-face culling.
                    if (renderCommand.x == 0.0f) {
                        GLES20.glCullFace(GLES20.GL_BACK);
                    } else {
                        GLES20.glCullFace(GLES20.GL_FRONT);
                    }
                }

            } else {
                // Unknown kinds, including the default -1, report false.
                return false;
            }
        }
        return true;
    }

    @Override
    public void begin() {
        // Resets camera and clip stack and unbinds any bound framebuffer before the default GL
        // state below is applied.
        super.begin();

        GLES20.glDisable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);
        GLES20.glDepthMask(true);
        GLES20.glColorMask(true, true, true, true);
        GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GL10.GL_BLEND);
    }
}
