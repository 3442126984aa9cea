/*
 * Reads and writes the whole card-panel configuration as one XML file. load parses the root's
 * Panel elements. It builds each button with readButton and the guidelines with readGuidelines, or
 * uses the defaults when a Panel has no Guidelines element, then passes the Panel attributes to
 * TCp2Panel.create. save builds the same tree from the panels and writes it in one go. Both
 * directions share one text encoding: put turns values into attribute strings, and str, bool, num,
 * pt, dim, color and font turn them back, reading a missing attribute as empty, false, 0 or null.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * Konfiguracja paneli w pliku XML: CardPanels / Panel (atrybuty panelu) / Guidelines i Button (atrybuty). Wymiary i punkty
 * jako "a,b", kolory jako RGB dziesiętnie, czcionki jako "nazwa,styl,rozmiar", wzorce jak TCp2Pattern.toString().
 */
class TCp2ConfigProviderXML implements ICp2ConfigProvider {

	private final String fileName;
	private final ILookAndFeelColors lafColors;

	TCp2ConfigProviderXML(String fileName, ILookAndFeelColors lafColors) {
		this.fileName = fileName;
		this.lafColors = lafColors;
	}

	@Override
	public ICp2Panel[] load() throws ECp2Exception {
		try (InputStream in = new FileInputStream(fileName)) {
			ArrayList<ICp2Panel> panels = new ArrayList<>();
			// Only direct children of the root named Panel are read; any other element is skipped.
			for (IXMLElement p : new TXMLHandler("UTF-8").readXMLDocument(in).getSubelements()) { //$NON-NLS-1$
				if (!"Panel".equals(p.getName())) //$NON-NLS-1$
					continue;
				ArrayList<ICp2Button> buttons = new ArrayList<>();
				// The default guidelines are used when the Panel has no Guidelines child. If
				// several Guidelines children are present, the last one wins.
				ICp2Panel.ICp2PanelAutoGuidelines g = TCp2PanelAutoGuidelines.createDefault(lafColors);
				for (IXMLElement e : p.getSubelements()) {
					if ("Button".equals(e.getName())) //$NON-NLS-1$
						buttons.add(readButton(e.getAttributes()));
					else if ("Guidelines".equals(e.getName())) //$NON-NLS-1$
						g = readGuidelines(e.getAttributes());
				}
				Attributes a = p.getAttributes();
				// Enum attributes are read with valueOf, so a missing or unknown autoType or
				// editor value throws IllegalArgumentException. The generic catch below turns that
				// into ECp2Exception.
				panels.add(TCp2Panel.create(bool(a, "default"), str(a, "name"), dim(a, "grid"), pt(a, "offset"), num(a, "square"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						str(a, "image"), bool(a, "imageAutoSize"), ICp2Panel.AutoType.valueOf(str(a, "autoType")), g, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						buttons.toArray(new ICp2Button[0]), TFactoryCardPanels2.EditorType.valueOf(str(a, "editor")), bool(a, "manualWorkspace"), //$NON-NLS-1$ //$NON-NLS-2$
						dim(a, "visible"), bool(a, "gridAuto"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return panels.toArray(new ICp2Panel[0]);
		} catch (ECp2Exception e) {
			// An ECp2Exception, which TCp2Pattern.createFromPatternString may throw while the
			// guidelines are read, is rethrown as it is so it is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			// Any other failure (a missing file, an XML error, a bad number or enum) ends the
			// whole load, and no partial list is returned.
			throw new ECp2Exception("Błąd odczytu konfiguracji paneli z pliku " + fileName, e); //$NON-NLS-1$
		}
	}

	@Override
	public void save(ICp2Panel[] panels) throws ECp2Exception {
		// The whole tree is built in memory before the file is opened, because opening a
		// FileOutputStream truncates the file. A failure while building therefore leaves the old
		// file intact.
		TXMLElement root = new TXMLElement("CardPanels", null); //$NON-NLS-1$
		for (ICp2Panel p : panels) {
			TXMLElement e = new TXMLElement("Panel", null); //$NON-NLS-1$
			put(e, "default", p.isDefault(), "name", p.getName(), "grid", p.getGridSizeGr(), "offset", p.getGridOffsetPx(), "square", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					p.getSquareSizePx(), "image", p.getImageFile(), "imageAutoSize", p.getImageAutoSize(), "autoType", p.getAutoType(), "editor", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					p.getEditorType(), "manualWorkspace", p.getManualWorkspaceSize(), "visible", p.getPanelVisibleSize(), "gridAuto", p.isGridSizeAuto()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ICp2Panel.ICp2PanelAutoGuidelines g = p.getAutoGuidelines();
			// Guidelines are written only when present. On load their absence yields the defaults,
			// so a null is not reproduced.
			if (g != null) {
				TXMLElement ge = new TXMLElement("Guidelines", null); //$NON-NLS-1$
				put(ge, "pattern", g.getAutoPattern(), "direction", g.getDirection(), "sorting", g.getSorting(), "size", g.getButtonSizeGr(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"distance", g.getButtonDistanceGr(), "bg", g.getButtonBackground(), "fg", g.getButtonForeground(), "font", g.getButtonFont(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"imageGap", g.getImageGap(), "descPattern", g.getButtonDescriptionPattern(), "secondAction", g.getButtonSecondAction(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"imgScale", g.getImgScaleType(), "imgX", g.getImgSizeX(), "imgY", g.getImgSizeY(), "imgSource", g.getImgSource()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				e.addSubElement(ge);
			}
			for (ICp2Button b : p.getButtons()) {
				TXMLElement be = new TXMLElement("Button", null); //$NON-NLS-1$
				put(be, "type", b.getButtonType(), "pos", b.getPosGr(), "size", b.getSizeGr(), "bg", b.getBackground(), "fg", b.getForeground(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"font", b.getFont(), "desc", b.getDescription(), "action", b.getAction(), "imageGap", b.getImageGap(), "imgScale", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						b.getImgScaleType(), "imgX", b.getImgSizeX(), "imgY", b.getImgSizeY(), "imgSource", b.getImgSource(), "imgFile", b.getImgFile(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"receiptsNumber", b.getShowReceiptsNumber(), "receiptsValue", b.getShowReceiptsValue()); //$NON-NLS-1$ //$NON-NLS-2$
				e.addSubElement(be);
			}
			root.addSubElement(e);
		}
		// Writes with UTF-8, the same encoding load reads with.
		try (OutputStream out = new FileOutputStream(fileName)) {
			new TXMLHandler("UTF-8").writeXMLDocument(root, out, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			throw new ECp2Exception("Błąd zapisu konfiguracji paneli do pliku " + fileName, e); //$NON-NLS-1$
		}
	}

	@Override
	public IImageManager<?, ?> getImageManager() {
		// This provider has no image manager and always returns null.
		return null;
	}

	@Override
	public void setProgressListener(ICp2ProgressListener listener) throws ECp2Exception {
		// Always throws, so callers must not set a progress listener on this provider.
		throw new ECp2Exception("TCp2ConfigProviderXML nie obsługuje słuchacza postępu."); //$NON-NLS-1$
	}

	//=========================================================================

	/** Pary nazwa, wartość; null jest pomijany. */
	private static void put(TXMLElement e, Object... kv) {
		// kv alternates attribute name and value, so it must have an even length; for example,
		// put(e, "pos", new Point(3, 1)) adds pos="3,1".
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			String s;
			// The encodings match the readers. A Boolean is written as "1" or "0", and bool treats
			// anything but "1" as false. Dimension and Point become "a,b". Color becomes the
			// signed ARGB int from getRGB, so alpha survives; opaque white is -1. Font becomes
			// name,style,size. Anything else, enums included, goes through toString and is read
			// back with valueOf, which expects the constant name.
			if (v == null)
				continue;
			else if (v instanceof Boolean)
				s = ((Boolean) v) ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
			else if (v instanceof Dimension)
				s = ((Dimension) v).width + "," + ((Dimension) v).height; //$NON-NLS-1$
			else if (v instanceof Point)
				s = ((Point) v).x + "," + ((Point) v).y; //$NON-NLS-1$
			else if (v instanceof Color)
				s = Integer.toString(((Color) v).getRGB());
			else if (v instanceof Font)
				s = ((Font) v).getName() + "," + ((Font) v).getStyle() + "," + ((Font) v).getSize(); //$NON-NLS-1$ //$NON-NLS-2$
			else
				s = v.toString();
			// The name is cast from the even slot, so a non-String there throws
			// ClassCastException.
			e.addAttribute((String) kv[i], s);
		}
	}

	private ICp2Button readButton(Attributes a) {
		// These attribute names must match the ones written in save. A missing size makes
		// TCp2Button.create throw, and a missing type, imgScale or imgSource fails in valueOf.
		return TCp2Button.create(ICp2Button.ButtonTypeDef.valueOf(str(a, "type")), pt(a, "pos"), dim(a, "size"), color(a, "bg"), color(a, "fg"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				font(a, "font"), str(a, "desc"), str(a, "action"), num(a, "imageGap"), ICp2Button.ImgScaleType.valueOf(str(a, "imgScale")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				num(a, "imgX"), num(a, "imgY"), ICp2Button.ImgSource.valueOf(str(a, "imgSource")), str(a, "imgFile"), bool(a, "receiptsNumber"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				bool(a, "receiptsValue"), lafColors); //$NON-NLS-1$
	}

	/** Wczytane zasady jako obca implementacja; TCp2Panel kopiuje je do TCp2PanelAutoGuidelines. */
	private ICp2Panel.ICp2PanelAutoGuidelines readGuidelines(Attributes a) throws ECp2Exception {
		// The pattern is parsed once, here, so a bad pattern string fails the load. The other
		// attributes are parsed again on every getter call, so their errors appear only when a
		// getter is first called.
		final ICp2Pattern pattern = TCp2Pattern.createFromPatternString(str(a, "pattern")); //$NON-NLS-1$
		return new ICp2Panel.ICp2PanelAutoGuidelines() {
			@Override public ICp2Pattern getAutoPattern() { return pattern; }
			@Override public Direction getDirection() { return Direction.valueOf(str(a, "direction")); } //$NON-NLS-1$
			@Override public Sorting getSorting() { return Sorting.valueOf(str(a, "sorting")); } //$NON-NLS-1$
			@Override public Dimension getButtonSizeGr() { return dim(a, "size"); } //$NON-NLS-1$
			@Override public int getButtonDistanceGr() { return num(a, "distance"); } //$NON-NLS-1$
			@Override public Color getButtonBackground() { return color(a, "bg"); } //$NON-NLS-1$
			@Override public Color getButtonForeground() { return color(a, "fg"); } //$NON-NLS-1$
			@Override public Font getButtonFont() { return font(a, "font"); } //$NON-NLS-1$
			@Override public int getImageGap() { return num(a, "imageGap"); } //$NON-NLS-1$
			@Override public String getButtonDescriptionPattern() { return str(a, "descPattern"); } //$NON-NLS-1$
			@Override public ButtonSecondAction getButtonSecondAction() { return ButtonSecondAction.valueOf(str(a, "secondAction")); } //$NON-NLS-1$
			@Override public ICp2Button.ImgScaleType getImgScaleType() { return ICp2Button.ImgScaleType.valueOf(str(a, "imgScale")); } //$NON-NLS-1$
			@Override public int getImgSizeX() { return num(a, "imgX"); } //$NON-NLS-1$
			@Override public int getImgSizeY() { return num(a, "imgY"); } //$NON-NLS-1$
			@Override public ICp2Button.ImgSource getImgSource() { return ICp2Button.ImgSource.valueOf(str(a, "imgSource")); } //$NON-NLS-1$
			@Override public ILookAndFeelColors getLafColors() { return lafColors; }
		};
	}

	private static String str(Attributes a, String n) {
		String v = a.getValue(n);
		// A missing attribute becomes the empty string, which every other reader treats as absent.
		return v == null ? "" : v; //$NON-NLS-1$
	}

	private static boolean bool(Attributes a, String n) {
		return "1".equals(str(a, n)); //$NON-NLS-1$
	}

	private static int num(Attributes a, String n) {
		// Empty text gives 0; any other non-integer text throws NumberFormatException.
		return str(a, n).isEmpty() ? 0 : Integer.parseInt(str(a, n));
	}

	private static int[] pair(Attributes a, String n) {
		String[] s = str(a, n).split(","); //$NON-NLS-1$
		// Both parts are trimmed, so "3, 1" reads as 3 and 1. Text without a comma throws
		// ArrayIndexOutOfBoundsException.
		return new int[] { Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()) };
	}

	/** Brak atrybutu: null (np. przycisk jeszcze nierozmieszczony). */
	private static Point pt(Attributes a, String n) {
		return str(a, n).isEmpty() ? null : new Point(pair(a, n)[0], pair(a, n)[1]);
	}

	private static Dimension dim(Attributes a, String n) {
		return str(a, n).isEmpty() ? null : new Dimension(pair(a, n)[0], pair(a, n)[1]);
	}

	private static Color color(Attributes a, String n) {
		// The true flag keeps the alpha byte that getRGB wrote.
		return str(a, n).isEmpty() ? null : new Color(Integer.parseInt(str(a, n)), true);
	}

	private static Font font(Attributes a, String n) {
		String v = str(a, n);
		if (v.isEmpty())
			return null;
		// Splits on the last two commas, so a font name that contains commas survives:
		// "My,Font,1,14" gives the name "My,Font", style 1 (bold) and size 14.
		int c2 = v.lastIndexOf(','), c1 = v.lastIndexOf(',', c2 - 1);
		return new Font(v.substring(0, c1), Integer.parseInt(v.substring(c1 + 1, c2)), Integer.parseInt(v.substring(c2 + 1)));
	}
}
