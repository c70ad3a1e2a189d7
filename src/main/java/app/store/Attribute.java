/*
 * A message holding one string key and its string value, both empty by default.
 */
package app.store;

import messages.Message;

import schema.Model;
import schema.Tag;

@Model
public class Attribute extends Message {

    @Tag("0/string")
    public String key = "";

    @Tag("1/string")
    public String value = "";

}
