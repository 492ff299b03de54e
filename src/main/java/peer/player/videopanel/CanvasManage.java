/*
 * Builds one shared video canvas on first request, attaches its mouse, wheel and drop handlers,
 * and reads the native window id that video is drawn into. getCanvas calls initCanvas once,
 * guarded by isInit, and everything else reads the static canvas field. Embed mode takes the
 * window id from MainFrame.f3 instead of the canvas. It also skips the drop target, wheel resizing
 * and MyDrag. Outside embed mode, dropped files replace a fixed playlist and start playing, and
 * the wheel resizes MainFrame.frame around the pointer through changeSize and setSize. A double
 * click toggles full screen, and a right click shows the CanvasMenu popup.
 */
package peer.player.videopanel;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import peer.player.MainFrame;
import peer.player.Player;
import peer.player.controlbar.ControlBarManage;
import peer.player.controlbar.MemuButton;
import peer.player.controlbar.menu.MyPopupMenu;
import peer.player.dialog.FolderPanelManage;
import peer.player.dialog.folderPanel.MyTableCellRenderer;
import peer.player.mplayer.MplayerControl;
import peer.player.playlist.PlayListManage;
import peer.player.playlist.PlayListModel;
import sun.awt.AWTAccessor;

public class CanvasManage {
	/**
	 * Null until getCanvas first runs; CanvasMenu's popup and the non-embed branch of getWid both
	 * read this field directly.
	 */
	public static MyCanvas canvas;
	/**
	 * Set by initCanvas, so every later getCanvas call returns the existing canvas instead of
	 * building another.
	 */
	static boolean isInit = false;
	public static long wid = -1;

	public static MyCanvas getCanvas() {
		if (!isInit) {
			initCanvas();
			initSim();
		}
		return canvas;
	}

	static void initSim() {

	}

	/**
	 * Reads the native window handle by reflection from the AWT peer (Windows: hwnd, X11: window).
	 * In embed mode it is read from MainFrame.f3 (X11: its content window), otherwise from the
	 * canvas. -1 means "not read yet". Any failure (another peer class, or a component with no
	 * peer yet) is only logged and leaves -1, so the next call tries again. Once read, the value
	 * is cached.
	 */
	public static long getWid() {

		if (wid < 0) {
			try {
				/* 获得 Class <code>WComponentPeer</code> 的实例。 */
				Class<?> wcomponentPeerClass = Class
						.forName(File.separatorChar == '\\' ? "sun.awt.windows.WComponentPeer"
								: "sun.awt.X11.XBaseWindow");

				/* 获得内部受保护的字段 <code>hwnd</code> 反射 (X11: window) */
				Field hwndField = wcomponentPeerClass
						.getDeclaredField(File.separatorChar == '\\' ? "hwnd" : "window");
				// Needed before getLong can read a non-public field; without it getLong throws
				// IllegalAccessException, which the catch below only logs, leaving wid at -1.
				hwndField.setAccessible(true);

				/*
				 * 根据Canvas 获取当前类的实例；然后以long的形式返回当前hwnd
				 */
				if (Player.embed) {
					Object peer = AWTAccessor.getComponentAccessor().getPeer(MainFrame.f3);
					if (File.separatorChar == '\\') {
						wid = hwndField.getLong(peer);
					} else {
						// X11: the dialog's content window covers its outer window whole
						Method content = peer.getClass().getMethod("getContentWindow");
						content.setAccessible(true);
						// The reflective result is cast to Long and unboxed; any other return type
						// raises ClassCastException, which is caught below, so wid stays -1.
						wid = (Long) content.invoke(peer);
					}
				} else {
					wid = hwndField.getLong(AWTAccessor.getComponentAccessor().getPeer(canvas));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return wid;

	}

	private static Point dragOrigin = null;
	static boolean startDrag = false;

	/**
	 * Only getCanvas calls this, after checking isInit. Embed mode gets the click, popup, cursor
	 * and background handling but no drop target, wheel resizing or MyDrag.
	 */
	static void initCanvas() {
		try {
			// An AWTException here is only logged; robot then stays null and the rest of the
			// canvas setup still runs.
			robot = new Robot();
		} catch (AWTException e1) {
			e1.printStackTrace();
		}
		// Set before the canvas is built, so initCanvas never runs again through getCanvas, even
		// if a later step in this call throws.
		isInit = true;
		canvas = new MyCanvas();
		if (!Player.embed) {
			// 控制视频源窗口拖放

			new DropTarget(canvas, DnDConstants.ACTION_COPY_OR_MOVE,
					new DropTargetListener() {

						public void dropActionChanged(DropTargetDragEvent dtde) {
						}

						public void drop(DropTargetDropEvent dtde) {

							try {
								dtde.getTransferable();
								// Only file lists are accepted; any other dropped flavour is
								// rejected without touching the playlist.
								if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
									dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
									System.out.println("file cp");
									java.util.List list = (java.util.List) dtde
											.getTransferable().getTransferData(
													DataFlavor.javaFileListFlavor);
									Iterator iterator = list.iterator();
									ArrayList<File> fileList = new ArrayList<File>();

									while (iterator.hasNext()) {

										File f = (File) iterator.next();
										fileList.add(f);

									}
									// The playlist fetched by this fixed key is cleared, then the
									// dropped files are added starting at index 0, so a drop
									// replaces the list instead of extending it.
									PlayListModel playModel = PlayListManage
											.getPlayListModel("\u9ed8\u8ba4");
									playModel.clean();

									playModel.addMediaFile(fileList, 0);
									FolderPanelManage.rightButtomTable
											.setModel(playModel);
									// One left-aligned renderer instance is shared by every column
									// of the table, replacing whatever renderers the columns had.
									MyTableCellRenderer cellRenderer = new MyTableCellRenderer();
									cellRenderer
											.setHorizontalAlignment(SwingConstants.LEFT);
									java.util.Enumeration<TableColumn> columns = FolderPanelManage.rightButtomTable
											.getColumnModel().getColumns();
									while (columns.hasMoreElements()) {
										TableColumn column = columns
												.nextElement();
										column.setCellRenderer(cellRenderer);
									}
									// Playback starts at the first entry only when the list is
									// non-empty, so dropping an empty file list plays nothing.
									if (playModel.getListSize() > 0) {
										playModel.playIndex(0);
									}

									// Reached only when reading and loading succeed; if an
									// IOException or UnsupportedFlavorException is thrown after
									// acceptDrop, it is logged and dropComplete is not called.
									dtde.dropComplete(true);
								} else {

									dtde.rejectDrop();

								}
							} catch (IOException ioe) {
								ioe.printStackTrace();
							} catch (UnsupportedFlavorException ufe) {
								ufe.printStackTrace();
							}

						}

						public void dragOver(DropTargetDragEvent dtde) {
						}

						public void dragExit(DropTargetEvent dte) {
						}

						public void dragEnter(DropTargetDragEvent dtde) {
						}
					});
		}
		canvas.setName("canvas");
		if (!Player.embed) {
			canvas.addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					// Wheel resizing runs only outside full screen, so the full-screen bounds are
					// left alone.
					if (!MainFrame.isFull) {
						changeSize(e);
					}
				}
			});
		}

		canvas.addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent e) {

				if (!Player.embed) {
					// Each mouse release on the canvas brings ControlBarManage.floatFrame to the
					// front.
					ControlBarManage.floatFrame.toFront();

				}

			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseExited(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {

			}

			public void mouseClicked(MouseEvent e) {

				// A double click fires mouseClicked twice, with counts 1 and 2; only the second
				// one toggles full screen.
				if (e.getClickCount() == 2) {
					MainFrame.fullScreenSwitch();
				}
				MemuButton.clicked = false;

				// A right click builds the menu on first use through CanvasMenu.getMenu and shows
				// it at the click point on the canvas.
				if (e.getButton() == MouseEvent.BUTTON3) {

					CanvasMenu.getMenu()
							.getPopupMenu()
							.show(CanvasManage.canvas, e.getX(), e.getY());
				}

			}

		});
		// Created but never started
		Thread opaUpThread = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						ControlBarManage.setOpaUp(true);
						continue;
					}
					if (MplayerControl.isPlay) {
						ControlBarManage.setOpaUp(false);

					}

				}
			}
		};

		canvas.addMouseMotionListener(new MouseMotionListener() {

			// Each move resets the frame cursor to the default arrow. In embed mode it also resets
			// f3's cursor and re-adds the control panel to the applet with fixed size constraints,
			// then revalidates.
			public void mouseMoved(MouseEvent mouseEvent) {
				int y = mouseEvent.getY();
				int sub_y = canvas.getSize().height - y;
				int x = mouseEvent.getX();
				int sub_x = canvas.getSize().width - x;

				MainFrame.frame.setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				int i = 1;

				if (Player.embed) {
					MainFrame.f3.setCursor(Cursor
							.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					// Adding a component that already has a parent first removes it from that
					// parent, so repeated moves keep a single copy of the control panel.
					MainFrame.applet.add(
							ControlBarManage.controlPanel,
							"width 100:2048:2048,height 35:2048:");
					MainFrame.applet.getContentPane().validate();
				}

			}

			public void mouseDragged(MouseEvent mouseEvent) {

			}
		});

		// Near-black background; MyCanvas.paint fills the whole canvas with this colour on each
		// repaint.
		canvas.setBackground(new Color(3, 3, 3));
		canvas.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent e) {

			}

			@Override
			public void mouseDragged(MouseEvent e) {

				if (MainFrame.dragAvail) {
					if (startDrag) {
						Point mouse = e.getPoint();
						Point toFramePoint = MainFrame.frame.getLocation((Point) null);
						toFramePoint.x += mouse.x - dragOrigin.x;
						toFramePoint.y += mouse.y - dragOrigin.y;
					}

				}

			}
		});
		MyPopupMenu.addComponent(canvas);
		if (!Player.embed) {
			MyDrag.addComponent(canvas);
		}

	}

	/**
	 * Set by initCanvas; null if Robot creation failed.
	 */
	static Robot robot;

	/**
	 * Rotation greater than 0 shrinks the canvas by 13% of its width; zero or negative rotation
	 * grows it by the same amount, whatever the magnitude. Example: width 800, pointer x 200, y
	 * 225 on a height of 450, rotation -1 and videoRate 16/9 give sub 104, w 904, w_left 226,
	 * w_right 678, h 508, h_top 254, h_down 254.
	 */
	public static void changeSize(MouseWheelEvent e) {
		int wheel_num = e.getWheelRotation();
		int sub = (int) (canvas.getWidth() * 0.13f);
		if (wheel_num > 0) {
			sub = 0 - sub;
		}
		int w = canvas.getWidth() + sub;
		float w_percent = (float) e.getX() / canvas.getWidth();
		int w_left = (int) (w * w_percent);
		int w_right = w - w_left;

		int h = (int) (w / Player.config.videoRate);
		float h_percent = (float) e.getY() / canvas.getHeight();
		int h_top = (int) (h * h_percent);
		int h_down = h - h_top;

		// Screen position of the pointer; setSize puts the canvas so this point keeps the same
		// fractional position inside it after the resize.
		Point p = MouseInfo.getPointerInfo().getLocation();
		int x = p.x;
		int y = p.y;

		setSize(w_left, w_right, h_top, h_down, x, y);

	}

	/**
	 * Places the canvas edge w_left left of x and h_top above y, then widens the frame by
	 * MyLayout.gap on each side. Example: gap left 5 and top 30, w_left 226, h_top 254 at x 1000,
	 * y 500 give frame x 769 and y 216.
	 */
	public static void setSize(int w_left, int w_right, int h_top, int h_down,
			int x, int y) {
		// 控制视频源窗口位置
		/*
		 * 窗口总是比视频尺寸大，需加上边距
		 */

		Insets gap = MyLayout.gap;
		int _frame_x = x - (gap.left + w_left);
		int _frame_w = w_left + w_right + (gap.left + gap.right);
		int _frame_y = y - (gap.top + h_top);
		int _frame_h = h_top + h_down + (gap.top + gap.bottom);

		int _c_x = x - w_left;
		int _c_w = w_left + w_right;
		int _c_y = y - h_top;
		int _c_h = h_top + h_down;

		MainFrame.frame.setBounds(new Rectangle(_frame_x, _frame_y, _frame_w,
				_frame_h));

	}

	public void iniFrame() {

	}
}
