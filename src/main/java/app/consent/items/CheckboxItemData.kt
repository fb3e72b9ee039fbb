package app.consent.items

/**
 * The data of a checkbox or switch row (ListItem2.CheckboxItem, ListItem2.SwitchItem); no list builds such rows yet.
 */
class CheckboxItemData
