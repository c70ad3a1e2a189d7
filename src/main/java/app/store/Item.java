/*
 * A message for one item's title, subtitle, summary and timestamp; metadata has no Tag annotation,
 * unlike the other fields.
 */
package app.store;

import messages.Message;

import schema.Model;
import schema.Tag;

@Model
public class Item extends Message
{
    @Tag("0/string")
    public String title = "";

    @Tag("1/string")
    public String subtitle = "";

    @Tag("2/string")
    public String summary = "";

    @Tag("3/int64")
    public long timestamp = 0;

    public Attribute metadata = null;
    
}
