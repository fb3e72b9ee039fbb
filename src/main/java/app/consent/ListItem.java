/*
 * Contract for rows of a list: a stable id plus a row type from the enum below.
 */
package app.consent;

public interface ListItem {

    long getId();

    ItemType getType();

    enum ItemType {
        AdditionalDataProcessing,
        BulkAction,
        Category,
        CategoryHeader,
        Footer,
        Header,
        Purpose,
    }


}
