/*
 * Builds card panels without a screen through TFactoryCardPanels2, using an XML config, an
 * in-memory data source and a listener that records presses. It then checks button layout,
 * navigation into an auto panel and back, icon download from a local HTTP server, the search index
 * file, search filtering, and the refusal of a package. The data source answers GROUPLIST with two
 * group sub-panels and one item, and any other pattern with the items of the requested group.
 * savedConfig writes the config and passes it through the provider's load and save before it is
 * used.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/** L12: card panels built headless through TFactoryCardPanels2 (XML config, auto panels, search index, icons, package). */
class TVCardPanelsManagerTest {

	/**
	 * A fresh directory for each test, holding the config file and the search index the manager
	 * writes.
	 */
	@TempDir
	File dir;

	/**
	 * Presses in order: "panel:" plus the sub-panel pattern, or "item:" plus the item action.
	 */
	final List<String> pressed = new ArrayList<>();

	/** Root: groups (sub-panels) and one loose item; ITEMLIST;GROUP=n: the items of group n. */
	final ICp2PanelDataSource data = new ICp2PanelDataSource() {
		public Iterable<ICp2ButtonDataSourceInfo> getButtonsByPattern(ICp2Pattern p) throws ECp2Exception {
			List<ICp2ButtonDataSourceInfo> l = new ArrayList<>();
			// The root pattern; the item is listed before the groups, so the shown order proves
			// that the panel sorts them.
			if (p.getPatternType() == ICp2Pattern.PatternType.GROUPLIST) {
				l.add(info(ICp2ButtonDataSourceInfo.ButtonType.Item, "Lód", "555"));
				l.add(info(ICp2ButtonDataSourceInfo.ButtonType.SubPanelAuto, "Pieczywo", TCp2Pattern.createFromPatternString("ITEMLIST;GROUP=2")));
				l.add(info(ICp2ButtonDataSourceInfo.ButtonType.SubPanelAuto, "Napoje", TCp2Pattern.createFromPatternString("ITEMLIST;GROUP=1")));
			} else if ("1".equals(((ICp2Pattern.ICp2PatternConditionGroupId) p.getConditions()[0]).getGroupId())) {
				l.add(info(ICp2ButtonDataSourceInfo.ButtonType.Item, "Cola", "123"));
			} else
				l.add(info(ICp2ButtonDataSourceInfo.ButtonType.Item, "Chleb", "777"));
			return l;
		}
		public boolean isHidden(ICp2Panel panel) { return false; }
		public void dispose() {}
	};

	static ICp2ButtonDataSourceInfo info(ICp2ButtonDataSourceInfo.ButtonType t, String name, Object action) {
		return new ICp2ButtonDataSourceInfo() {
			// One price of 3.5 serves every price and stock getter, and it is shown with two
			// decimals as "3.50".
			INumber price = TNumbersFactory.createNumber("3.5");
			public ButtonType getButtonType() { return t; }
			public Object getButtonAction() { return action; }
			public String getName() { return name; }
			public String getNameShort() { return name; } public String getUnitName() { return "szt"; }
			// The barcode is the action's text, so Cola gets "123", the name of the only icon the
			// server has.
			public String getBarcode() { return String.valueOf(action); }
			public INumber getPrice() { return price; }
			public INumber getPrice1() { return price; } public INumber getPrice2() { return price; }
			public INumber getPrice3() { return price; } public INumber getPrice4() { return price; }
			public INumber getStockAmount() { return price; }
		};
	}

	/** Written by hand, then saved back by the provider: one default auto panel "root": groups, sorted by name, 2x2 buttons 1 apart on a 5x5 grid of 50 px; items go back. */
	ICp2ConfigProvider savedConfig(String file) throws Exception {
		// The provider is created before the file exists, and the hand-written XML below fills the
		// file before load.
		ICp2ConfigProvider cfg = TFactoryCardPanels2.createConfigProviderXML(new File(dir, file).getPath(), null);
		String xml = "<CardPanels><Panel default=\"1\" name=\"root\" grid=\"5,5\" offset=\"0,0\" square=\"50\" autoType=\"Auto\" editor=\"CardPanels\""
				+ " visible=\"500,500\"><Guidelines pattern=\"GROUPLIST\" direction=\"LeftToRight\" sorting=\"Name\" size=\"2,2\" distance=\"1\""
				+ " font=\"Dialog,0,12\" imageGap=\"2\" descPattern=\"_name_ _price_\" secondAction=\"PanelBack\" imgScale=\"None\" imgSource=\"AutoByBarcode\"/>"
				+ "</Panel></CardPanels>";
		Files.writeString(new File(dir, file).toPath(), xml);
		// After this the file holds the provider's own output, so the manager reads what the
		// writer produced rather than the hand-written text.
		cfg.save(cfg.load()); // round trip through the provider's own writer
		return cfg;
	}

	/** The buttons as the panel shows them: nothing lays the grid out here, the manager's own refresh must place them. */
	static List<JButton> shown(ICp2CardPanels cp) {
		// The buttons sit directly in the scroll pane's view; this cast fails if that ever
		// changes.
		JPanel grid = (JPanel) cp.getScrollPane().getViewport().getView();
		List<JButton> l = new ArrayList<>();
		for (java.awt.Component c : grid.getComponents())
			l.add((JButton) c);
		return l;
	}

	@Test
	void autoPanelsNavigateSearchAndFetchIconsFromLocalHost() throws Exception {
		// A 4×4 PNG serves as the icon body.
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/icons/", ex -> {
			boolean ok = ex.getRequestURI().getPath().equals("/icons/123.png");
			// Any other path gets 404 with length -1, which means no body.
			ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.size() : -1);
			if (ok) ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		http.start();
		try {
			ICp2ActionListener listener = new ICp2ActionListener() {
				public void onItemButtonPressed(String action) { pressed.add("item:" + action); }
				public void onPanelButtonPressed(String action) { pressed.add("panel:" + action); }
			};
			// With imgSource AutoByBarcode, this base URL and the extension "png", Cola's icon is
			// requested as /icons/123.png.
			ICp2CardPanels cp = TFactoryCardPanels2.createCardPanels(savedConfig("panels.xml"), data, listener, false,
					"http://127.0.0.1:" + http.getAddress().getPort() + "/icons/", "png", dir.getPath(), null,
					TFactoryCardPanels2.EditorType.CardPanels, null, null, false, null,
					new TIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT), null, 0);

			// sub-panels first, each group by name; laid out left to right, wrapping below the grid width
			List<JButton> b = shown(cp);
			// Layout trace: a square of 50 with size 2,2 gives 100×100 buttons, and distance 1
			// adds one more square, so the step is 150. The grid is 5 squares, 250 px wide, so a
			// third button at x=300 would not fit and wraps to (0,150).
			assertEquals(3, b.size());
			// Sub-panels come first, sorted by name, followed by the item, whose text follows
			// descPattern.
			assertTrue(b.get(0).getText().contains("Napoje") && b.get(1).getText().contains("Pieczywo"));
			assertTrue(b.get(2).getText().contains("Lód 3.50"), b.get(2).getText());
			assertEquals(new Point(0, 0), b.get(0).getLocation());
			assertEquals(new Point(150, 0), b.get(1).getLocation());
			assertEquals(new Point(0, 150), b.get(2).getLocation());
			assertEquals(new Dimension(100, 100), b.get(0).getSize());

			// into "Napoje": its item, with the icon served by 127.0.0.1; the item goes back to the root
			b.get(0).doClick(0);
			b = shown(cp);
			assertEquals(1, b.size());
			assertTrue(b.get(0).getText().contains("Cola"));
			assertEquals(new Dimension(100, 100), b.get(0).getSize());
			assertNotNull(b.get(0).getIcon());
			// secondAction PanelBack takes the panel back to the root after an item press, so
			// three buttons show again.
			b.get(0).doClick(0);
			assertEquals(List.of("panel:ITEMLIST;GROUP=1", "item:123"), pressed);
			assertEquals(3, shown(cp).size());

			// the search index: written to the working dir, and it keeps only groups holding a match
			File idx = new File(dir, "searchIndex.txt");
			// The index is written in the background; the loop waits up to 50 × 100 ms = 5 s for
			// the file to end with a closing brace and a blank line.
			for (int i = 0; i < 50 && !(idx.exists() && Files.readString(idx.toPath()).endsWith("}\n\n")); i++)
				Thread.sleep(100);
			String text = Files.readString(idx.toPath());
			// A group holding a match is printed as "name -> {...}" with its items mapped to null,
			// while Pieczywo appears as a single line mapped to its own name.
			assertTrue(text.contains("Napoje -> {\n  Cola->null\n}"), text);
			assertTrue(text.contains("  Pieczywo->Pieczywo\n"), text);
			// "col" matches "Cola" regardless of case, so only the group Napoje is left on the
			// root.
			cp.getSearchField().setText("col");
			b = shown(cp);
			assertEquals(1, b.size());
			assertTrue(b.get(0).getText().contains("Napoje"));
			// clearing the search by deletion shows every button again
			cp.getSearchField().setText("");
			assertEquals(3, shown(cp).size());
		} finally {
			// The server is stopped even when an assertion fails.
			http.stop(0);
		}
	}

	/** Images encoded as text in a package are not decoded: creation fails with ECp2Exception, as does a missing resource. */
	@Test
	void packageWithImagesOrMissingIsRefused() throws Exception {
		savedConfig("panels.xml");
		String xml = Files.readString(new File(dir, "panels.xml").toPath());
		// The package is written next to the compiled test class so the provider can resolve the
		// bare name as a resource.
		File classDir = new File(getClass().getResource("TVCardPanelsManagerTest.class").toURI()).getParentFile();
		File pkg = new File(classDir, "test-panels.cp2");
		// Appends an [images] section holding one image encoded as text.
		Files.writeString(pkg.toPath(), xml + "\n[images]\nlogo = {\nQUJD}\n");
		try {
			ECp2Exception e = assertThrows(ECp2Exception.class, () -> TFactoryCardPanels2.createCardPanels(
					TFactoryCardPanels2.createConfigProviderPackage("test-panels.cp2", dir.getPath(), null, null), data, null, false, "", "",
					dir.getPath(), null, TFactoryCardPanels2.EditorType.Canteen, null, null, false, null, null, null, 0));
			// The failure is wrapped, with UnsupportedOperationException as its cause.
			assertInstanceOf(UnsupportedOperationException.class, e.getCause());
			assertThrows(ECp2Exception.class,
					() -> TFactoryCardPanels2.createConfigProviderPackage("no-such.cp2", dir.getPath(), null, null).load());
		} finally {
			// Deleted so the package does not stay in the build output for later runs.
			pkg.delete();
		}
	}
}
