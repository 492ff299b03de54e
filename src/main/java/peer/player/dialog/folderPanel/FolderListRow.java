/*
 * Empty public class with no fields or methods.
 */
package peer.player.dialog.folderPanel;

public class FolderListRow{
}
