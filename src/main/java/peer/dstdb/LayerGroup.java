/*
 * Empty type, used as the value kind stored in Lay's map.
 */
package peer.dstdb;

public class LayerGroup {
}
