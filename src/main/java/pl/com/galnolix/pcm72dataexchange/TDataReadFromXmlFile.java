/*
 * Reads a file holding several UDR packets, each written as its own XML document beginning on a
 * line that starts with <?xml, and hands them out one at a time through UdrClosableIterator.
 * readIterator() walks every packet and returns Description, LocalData and TransmittedData.
 * readIterator(description) returns only the data of packets whose line after the <?xml line
 * contains Description="…". Both iterators keep one reader open across next() calls and carry the
 * last line read into the next call, so the caller must close them. A missing file gives an
 * iterator whose next() returns false at once.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.IUdrPacket;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/**
 * Odczyt kolejnych pakietow UDR zapisanych jako dokumenty XML w jednym pliku
 */

public class TDataReadFromXmlFile {

	protected String locFileName = "";
	private IUdrIdentifierConverter locIdConv = null;

	public TDataReadFromXmlFile(String aFileName) {
		locFileName = aFileName;
		locIdConv = UdrChannelFactory.createIdConverter();
	}

	/**
	 * next() skips forward until it finds a <?xml line whose following line contains the
	 * description, then gathers lines until the next <?xml line or the end of the file. Lines are
	 * joined without line breaks. The stopping <?xml line stays in locLastReadLine, so the next
	 * call can test it against the line read after it.
	 */
	protected class TLocUdrClosableIteratorDesc implements UdrClosableIterator {
		private File locFile = null;
		private BufferedReader locRdr = null;
		private UdrStruct locCurrVal = null;

		private String locXmlPatt = "<?xml";
		private String locLastReadLine = "";
		private String locSearchedDescription = "";

		public TLocUdrClosableIteratorDesc(File aFile, String aDescription) throws Exception {
			locFile = aFile;
			if (locFile != null)
				locRdr = new BufferedReader(new InputStreamReader(new FileInputStream(locFile), "UTF-8"));
			locSearchedDescription = "Description=\"" + aDescription + "\"";
		}

		@Override
		public void close() {
			try {
				if (locRdr != null) {
					locRdr.close();
				}
			} catch (Throwable e) {
			}
		}

		@Override
		public UdrStruct getCurrentValue() throws UdrException {
			return locCurrVal;
		}

		@Override
		public boolean next() throws UdrException {

			try {
				if (locRdr == null)
					return false;

				String locXml = "";
				boolean locIsDescriptionFound = false;

				while (true) {
					String locLine = locRdr.readLine();
					if ((locLastReadLine != null) && (locLastReadLine.startsWith(locXmlPatt)) && (locLine != null) && (locLine.contains(locSearchedDescription))) {
						locXml = locLastReadLine;
						locIsDescriptionFound = true;
					}
					locLastReadLine = locLine;
					if ((locLine == null) || ((locIsDescriptionFound) && (locLine.startsWith(locXmlPatt))))
						break;

					if (locIsDescriptionFound)
						locXml += locLine;
				}

				// An empty result means the end of the file was reached without another matching
				// packet.
				if (locXml.length() == 0)
					return false;

				// importUdr returns only the data struct, without the Description and the
				// LocalData/TransmittedData wrapping that the other iterator builds.
				locCurrVal = UdrChannelFactory.importUdr(locIdConv, new ByteArrayInputStream(locXml.getBytes("UTF-8")));

				return true;
			} catch (Throwable e) {
				// Any failure, including a reading or XML import error, reaches the caller as
				// UdrException carrying the same message and the original as cause.
				throw new UdrException(e.getMessage(), e);
			}
		}

		@Override
		public String getSql() {
			return "";
		}

	};

	/**
	 * next() starts from the <?xml line that ended the previous call and appends lines until the
	 * next <?xml line or the end of the file. locIsFirstLine stops the file's opening <?xml line
	 * from ending the first document at once, since locLastReadLine starts empty.
	 */
	protected class TLocUdrClosableIterator implements UdrClosableIterator {
		private File locFile = null;
		private BufferedReader locRdr = null;
		private UdrStruct locCurrVal = null;

		private String locXmlPatt = "<?xml";
		private String locLastReadLine = "";
		private boolean locIsFirstLine = true;

		public TLocUdrClosableIterator(File aFile) throws Exception {
			locFile = aFile;
			if (locFile != null)
				locRdr = new BufferedReader(new InputStreamReader(new FileInputStream(locFile), "UTF-8"));
		}

		@Override
		public void close() {
			try {
				if (locRdr != null) {
					locRdr.close();
				}
			} catch (Throwable e) {
			}
		}

		@Override
		public UdrStruct getCurrentValue() throws UdrException {
			return locCurrVal;
		}

		@Override
		public boolean next() throws UdrException {

			try {
				if (locRdr == null)
					return false;

				String locXml = "";
				if (locLastReadLine != null)
					locXml = locLastReadLine;

				while (true) {
					String locLine = locRdr.readLine();
					locLastReadLine = locLine;
					if ((locLine == null) || ((!locIsFirstLine) && (locLine.startsWith(locXmlPatt))))
						break;
					locXml += locLine;
					locIsFirstLine = false;
				}

				// After the end of the file, locLastReadLine is null, so locXml stays empty and
				// every further call returns false.
				if (locXml.length() == 0)
					return false;

				// The full packet is imported so that its description can be returned next to the
				// LocalData and TransmittedData structs taken from its data.
				IUdrPacket locPacket = UdrChannelFactory.importUdrFull(locIdConv, new ByteArrayInputStream(locXml.getBytes("UTF-8")));

				TBasicUdrStruct o = new TBasicUdrStruct();
				o.addStringValue("Description", locPacket.getDesc());
				o.addStructValue("LocalData", locPacket.getData().getFieldStructValue("LocalData"));
				o.addStructValue("TransmittedData", locPacket.getData().getFieldStructValue("TransmittedData"));
				locCurrVal = o;

				return true;
			} catch (Throwable e) {
				throw new UdrException(e.getMessage(), e);
			}
		}

		@Override
		public String getSql() {
			return "";
		}

	};

	/**
	 * Errors other than a missing file, such as failing to open the reader, are rewrapped as a
	 * plain Exception with the same message.
	 */
	public UdrClosableIterator readIterator() throws Exception {
		try {
			File locFile = new File(locFileName);
			if (!locFile.exists()) {
				return new TLocUdrClosableIterator(null); // when no file, just don't return anything
			}
			return new TLocUdrClosableIterator(locFile);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	public UdrClosableIterator readIterator(String aDescription) throws Exception {
		try {
			File locFile = new File(locFileName);
			if (!locFile.exists()) {
				return new TLocUdrClosableIteratorDesc(null, aDescription); // when no file, just don't return anything
			}
			return new TLocUdrClosableIteratorDesc(locFile, aDescription);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
	}
}
