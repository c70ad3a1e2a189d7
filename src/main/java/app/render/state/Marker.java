/*
 * Kind-6 command holding flag and seq (in x); handlers accept it without issuing GL calls.
 */
package app.render.state;

public class Marker extends RenderCommand {
    public Marker() {
        kind = 6;
        flag = 0;
        x = 0.0f;
    }

    public Marker(int flag, int seq) {
        kind = 6;
        this.flag = flag;
        x = seq;
    }
}
