/*
 * Persists transactions that could not be sent, one XML file per transaction id, and reads them
 * back for resending. saveTransaction writes the file, readTransactions rebuilds every stored
 * transaction, and removeTransaction deletes the file once the transaction has been sent.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.unsent.EUnsentException;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * Magazyn transakcji niewysłanych do NMV: jeden plik XML (TNmvTransaction.toXml) na transakcję,
 * nazwany jej identyfikatorem, w podanym katalogu.
 */
class TNmvUnsentDb {

    private static final String EXT = ".xml";

    private final File dir;

    TNmvUnsentDb(String dir) {
        this.dir = new File(dir);
    }

    void saveTransaction(TNmvTransaction tr) throws EUnsentException {
        // Creating the directory on each save covers a directory that is missing or was deleted.
        // Saving the same id twice replaces the earlier file.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file(tr))) {
            new TXMLHandler("UTF-8").writeXMLDocument(tr.toXml(), out, "UTF-8");
        } catch (IOException ex) {
            throw new EUnsentException("Nie zapisano transakcji " + tr.getTransactionId() + " w " + dir, ex);
        }
    }

    /** Transakcje zapisane w katalogu, w postaci odtworzonej (JSON i licznik błędów). */
    List<TNmvTransaction> readTransactions() throws EUnsentException {
        List<TNmvTransaction> result = new ArrayList<>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(EXT));
        // A missing or unreadable directory makes listFiles return null, which yields an empty
        // list.
        if (files == null) {
            return result;
        }
        // Sorting by file name keeps the resend order the same from one pass to the next.
        Arrays.sort(files);
        for (File f : files) {
            try (InputStream in = new FileInputStream(f)) {
                IXMLElement xml = new TXMLHandler("UTF-8").readXMLDocument(in);
                // The id comes from the file name without the extension, not from the XML content.
                // A missing or non-numeric error counter makes parseInt throw, and the file is
                // then skipped.
                String id = f.getName().substring(0, f.getName().length() - EXT.length());
                result.add(new TNmvTransaction(id, xml.getSubelementValueNoThrow("JSON"),
                        Integer.parseInt(xml.getSubelementValueNoThrow("TxErrorCounter")),
                        xml.getSubelementValueNoThrow("NMVTransactionId")));
            } catch (IOException | NumberFormatException ex) {
                // Uszkodzony zapis pomijamy, aby pozostałe transakcje nadal były wysyłane.
                continue;
            }
        }
        return result;
    }

    void removeTransaction(TNmvTransaction tr) {
        file(tr).delete();
    }

    private File file(TNmvTransaction tr) {
        return new File(dir, tr.getTransactionId() + EXT);
    }
}
