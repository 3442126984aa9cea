/*
 * Loads card-panel configuration from a classpath resource that bundles XML and images. load
 * copies the resource to default.tmp in the working directory. extractImagesAndXml then splits
 * that copy at a line reading [images] into an XML temp file and images registered as temporary in
 * the image manager. The XML is parsed by the XML provider that TFactoryCardPanels2 creates. Both
 * temp files are deleted afterwards, while save and setProgressListener always throw.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.imageio.ImageIO;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.imagemanagement.TDataConverter;

class TCp2ConfigProviderPackage implements ICp2ConfigProvider {
	
	/**
	 * Resource name passed to getResourceAsStream, so it is resolved relative to this class's
	 * package unless it starts with a slash.
	 */
	private String packageResource;
	
	private String workingDirectory;
	
	/**
	 * Receives the decoded bundle images through addTempImage and is handed back unchanged by
	 * getImageManager.
	 */
	private IImageManager<String, BufferedImage> imgMan;
	
	private ILookAndFeelColors locLafColors = null;
	
	//=========================================================================
	
	TCp2ConfigProviderPackage(String packageResource, 
							  String directory,
							  IImageManager<String, BufferedImage> imgMan,
							  ILookAndFeelColors locLafColors) {
		this.packageResource = packageResource;
		// load and extractImagesAndXml append temp file names directly onto this value.
		this.workingDirectory = TTools.prepareDir(directory);
		this.imgMan = imgMan;
		this.locLafColors = locLafColors;
	}
	
	@Override
	public ICp2Panel[] load() throws ECp2Exception {
		
		// A missing resource yields null here; the read below then throws, and the catch wraps
		// that as an ECp2Exception.
		InputStream source = this.getClass().getResourceAsStream(packageResource);
		
		String tmpPath = workingDirectory + "default.tmp";
		
		// Kopiowanie znalezionego pliku z domyślną konfiguracją do lokalnego zbioru tymczasowego.
		try {
			FileOutputStream out = new FileOutputStream(new File(tmpPath));
			byte[] buf = new byte[1024];
			int len = -1;
			// Copies in chunks of up to 1024 bytes until read signals end of stream with -1.
			while ((len = source.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			throw new ECp2Exception("Błąd podczas kopiowania pliku z pakietu.", e);
		} finally {
			try {
				if (source != null) source.close();
			} catch (IOException e) {
				throw new ECp2Exception("Błąd podczas zamykania pliku źródłowego.", e);
			}
		}
		
		String xmlPath = null;

		try {
			// Wypakowywanie z tymczasowego zbioru lokalnego (zbiór wynikowy konfiguracyjny XML punktu).
			File f = new File(tmpPath);
			if (!f.exists()) {
				return null;
			}
			// Must run before parsing, because the images must reach imgMan first; assigning
			// xmlPath here also lets the finally block delete the XML temp file.
			xmlPath = extractImagesAndXml(f);
			
			// Ładowanie panelu..
			return TFactoryCardPanels2.createConfigProviderXML(xmlPath, locLafColors).load();
			
		} catch (Exception e) {
			// Failures from extraction and from XML parsing are wrapped the same way.
			throw new ECp2Exception("Błąd podczas wypakowywania obrazków z pliku XML.", e);
		} finally {
			// Usuwane po zakończeniu.
			new File(tmpPath).delete();
			// The finally block runs on success, on failure and on the early null return, so the
			// copy is always removed.
			if (xmlPath != null) {
				new File(xmlPath).delete();
			}
		}
		
	}

	@Override
	public void save(ICp2Panel[] panels) throws ECp2Exception {
		throw new ECp2Exception("TCp2ConfigProviderPackage nie obsługuje zapisu konfiguracji.");
	}

	@Override
	public IImageManager<?, ?> getImageManager() {
		return imgMan;
	}
	
	@Override
	public void setProgressListener(ICp2ProgressListener listener) throws ECp2Exception {
		throw new ECp2Exception("TCp2ConfigProviderPackage jeszcze nie obsługuje słuchacza postępu.");
	}

	//=========================================================================
	
	private String extractImagesAndXml(File file) throws Exception {
		// Metoda wypakowywująca z pliku (XML z obrazkiami) xml + obrazki..
		String xmlTmpPath = workingDirectory + "defaultXML.tmp";
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			boolean imagesFound = false;
			PrintWriter out = null;
			String line;
			StringBuilder xml = new StringBuilder("");
			
			// Czyta linie pliku i zapisuje je do nowego pliku tymaczsowego (sekcja XML), przerwij się na znalezieniu [images]..
			// Inne sekcje aktualnie nie są obsługiwane..
			while ((line = reader.readLine()) != null) {
				// Only an exact match counts, so a line with spaces around the marker stays part
				// of the XML.
				if ("[images]".equals(line)) {
					imagesFound = true;
					break;
				}
				// readLine strips line breaks and none are added back, so the XML temp file ends
				// up as a single line.
				xml.append(line);
			}
			
			File tmpXml = new File(xmlTmpPath);
			String xmlTmpFilename = tmpXml.getPath();
			
			// The XML file is written even when no [images] marker exists, so load always has
			// something to parse.
			out = new PrintWriter(new FileWriter(tmpXml));
			try {
			    out.write(xml.toString());
			} finally {
			    out.close();
			}
			
			// Jeżeli znalazł "[images]", to wcztaj obrazki ze źródła do imgMan..
			if (imagesFound) {
				// The reader is already positioned past the marker, so readImages sees only the
				// image section.
				HashMap<String, BufferedImage> images = readImages(reader);
				for (String imageName : images.keySet()) {
					this.imgMan.addTempImage(images.get(imageName), imageName);
				}
			}
			
			return xmlTmpFilename;
			
		} finally {
			reader.close();
		}
	}

	
	private HashMap<String, BufferedImage> readImages(BufferedReader reader) throws Exception {
	
		HashMap<String, BufferedImage> result = new HashMap<String, BufferedImage>();
		
		String line = reader.readLine();
		while (line != null) {
			String k;
			// An entry starts with a line such as "logo = {", and its key is the text before " =
			// {", here "logo".
			if (line.endsWith(" = {")) {
				k = line.substring(0, line.indexOf(" = {"));
				// Wczytuje linie z pliku w postaci zkodowanej do zmiennej o..
				StringBuilder o = new StringBuilder("");
				line = reader.readLine();
				while (line != null) {
					// Lines "AB" and "CD}" give the encoded text "ABCD": the trailing brace is cut
					// off and the lines are joined without separators.
					if (line.endsWith("}")) {
						o.append(line.substring(0, line.length()-1));
						break;
					}
					o.append(line);
					line = reader.readLine();
				}
				
				// Przerabia linię zakodowaną (o) do binary (b[])..
				byte[] b = TDataConverter.string2Bytes(o.toString());
				
				// Przerabia binary (b[]) do BufferedImage..
				result.put(k, ImageIO.read(new ByteArrayInputStream(b)));
				
			} else {
				// Lines outside an entry are skipped.
				line = reader.readLine();
			}
		}
		
		return result;
	}
	
	
}
