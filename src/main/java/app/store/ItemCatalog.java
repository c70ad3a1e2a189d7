/*
 * A message holding attributes in a map field and items in an array field; each field is given its
 * element class when created.
 */
package app.store;

import messages.Message;

import schema.Model;
import schema.Tag;

@Model
public class ItemCatalog extends Message {

    @Tag("0/map/ref")
    public Message.MapField<Attribute> attributesByKey = new Message.MapField<>(Attribute.class);

    @Tag("1/array/ref")
    public Message.ArrayField<Item> items = new Message.ArrayField<>(Item.class);

}
