/*
 * An ItemInfo subclass with nothing added; it inherits every field and accessor.
 */
package com.seltavio.beautycamera.item;

public class DefaultItemInfo extends ItemInfo {

}
