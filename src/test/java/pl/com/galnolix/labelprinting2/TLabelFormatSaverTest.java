/*
 * Reads label projects with TLabelFormatSaver.readFromKKS. A valid example project must yield its
 * size, fields, font and barcode bounds, and must draw correctly through TSingleLabel onto an
 * image. Projects that lack the size, or hold a malformed or unknown value, must be rejected with
 * EAppConfigException.
 */
package pl.com.galnolix.labelprinting2;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.labelprinting2.ILabelFormatFieldTextDynamic.EFieldDynamicRef;

/** L6: the chooser's preview path: the example project read by TLabelFormatSaver and drawn by TSingleLabel as TLabelFileChooser draws it. */
class TLabelFormatSaverTest {

	@Test
	void exampleProjectIsReadAndDrawn() throws Exception {
		ILabelFormat label = new TLabelFormatSaver().readFromKKS("conf/labels/cena.kks");
		// Sizes and bounds are in millimetres, as written in the project.
		assertEquals(60, label.getSizeMm().width);
		assertEquals(40, label.getSizeMm().height);
		assertEquals(6, label.getFields().length);
		ILabelFormatFieldTextDynamic price = (ILabelFormatFieldTextDynamic) label.getFields()[2];
		assertEquals(EFieldDynamicRef.REF_PRODUCT_PRICE_1, price.getFieldDynamicReference());
		assertEquals(32, price.getFont().getSize());
		assertTrue(price.getGrAsIndex());
		ILabelFormatFieldBarcode barcode = (ILabelFormatFieldBarcode) label.getFields()[5];
		assertEquals(new Rectangle(14, 27, 40, 13), barcode.getBounds());

		// as the chooser's preview: 25 px per mm, the label at (5, 5) in 600 dpi
		BufferedImage image = new BufferedImage(60 * 25, 40 * 25, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		// A white background ensures that every dark pixel found below comes from the label.
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		new TSingleLabel(new Point2D.Double(5, 5), 600, label, new TLabelPrintDataSample()).draw(g);

		// 600 / 25.4 is about 23.62 px per mm, and positions below are the 5 px offset plus
		// millimetres times this factor; masking with 0xFFFFFF drops the alpha byte that getRGB
		// returns, leaving only the colour.
		double pxPerMm = 600 / 25.4;
		// the lower-layer strip behind the name
		assertEquals(0xFFE680, image.getRGB((int) (5 + 58 * pxPerMm), (int) (5 + 10 * pxPerMm)) & 0xFFFFFF);
		// EAN-13 of the sample barcode: 30 bars over 95 modules of 0.33 mm x 0.90, centred in its field
		int y = (int) (5 + 31 * pxPerMm), bars = 0, first = -1, last = -1;
		for (int x = 1; x < image.getWidth(); x++) {
			// Only the lowest byte, the blue channel, is tested; x starts at 1 so that x - 1
			// always stays inside the image.
			boolean dark = (image.getRGB(x, y) & 0xFF) < 128, before = (image.getRGB(x - 1, y) & 0xFF) < 128;
			// A bar is counted at each light-to-dark transition; first keeps the first dark pixel
			// and last keeps the latest one.
			if (dark && !before) {
				bars++;
				first = first < 0 ? x : first;
			}
			last = dark ? x : last;
		}
		assertEquals(30, bars);
		// 95 x 0.33 x 0.90 is about 28.2 mm, roughly 666 px, and the measured width may differ
		// from that by 3 px.
		assertEquals(95 * 0.33 * 0.90 * pxPerMm, last - first + 1, 3);
		// The field starts at 14 mm and is 40 mm wide, so its centre is at 14 + 20 = 34 mm, about
		// 808 px.
		assertEquals(5 + 34 * pxPerMm, (first + last) / 2.0, 3);
	}

	@Test
	void projectWithoutSizeOrWithABadValueIsRefused(@TempDir Path dir) throws Exception {
		Path kks = dir.resolve("zla.kks");
		// This project has no SizeMm at all.
		Files.writeString(kks, "[Label]\nFieldNum=1\n");
		assertThrows(EAppConfigException.class, () -> new TLabelFormatSaver().readFromKKS(kks.toString()));
		// Here BoundsMm holds three numbers instead of four.
		Files.writeString(kks, "[Label]\nSizeMm=40,30\nFieldNum=1\n[Field1]\nBoundsMm=0,0,40\n");
		assertThrows(EAppConfigException.class, () -> new TLabelFormatSaver().readFromKKS(kks.toString()));
		// Here the bounds are well formed, but the reader refuses the Reference name.
		Files.writeString(kks, "[Label]\nSizeMm=40,30\nFieldNum=1\n[Field1]\nBoundsMm=0,0,40,5\nReference=REF_NIC\n");
		assertThrows(EAppConfigException.class, () -> new TLabelFormatSaver().readFromKKS(kks.toString()));
	}
}
