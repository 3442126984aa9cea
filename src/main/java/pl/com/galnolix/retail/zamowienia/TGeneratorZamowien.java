/*
 * Collects order rows: przygotujZamowienie creates a TLocDane result holder and a TRunZamowienie
 * worker, which asks the data source given to the constructor for sales rows and appends one row
 * per item, storing the sold quantity as the quantity to order. Without a listener the worker runs
 * on the caller's thread; with one it runs on a new thread while the caller waits in the
 * listener's block() until the worker's finally releases it. Errors caught in the worker are kept
 * in its fields and rethrown by the caller after the wait.
 */
package pl.com.galnolix.retail.zamowienia;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa realizujaca generowanie zamowien.
 */
class TGeneratorZamowien implements IGeneratorZamowien {
   

    /**
     * Interfesj danych wejściowych generatora zamówień
     */
    private IGeneratorZamowienDS locDs = null;
   

    /**
     * Przygotowuje zamówienie
     *
     * @param generatora - parametry generatora zamówień
     * @param listener - obsługa monitorowania postępu przygotowania zamówienia
     * @return
     * @throws ESqlDbException 
     *
     */
    @Override
    public IDaneDoZamowienia przygotujZamowienie(IParametryGeneratora generatora, BlockingProgressListener listener) throws ESqlDbException {

        TLocDane locD = new TLocDane();
        TRunZamowienie locR = new TRunZamowienie(locD, generatora, listener);

        // With no listener the work is synchronous, and a runtime error leaves run() directly
        // because the worker rethrows it after recording it.
        if (listener == null) {
            locR.run();
        } else {
            Thread locThr = new Thread(locR);
            locThr.setName("GenerowanieZamowienia");
            locThr.start();
            try {
                // Returns once the worker calls release() or releaseWithError() in its finally
                // block.
                listener.block();
            } catch (EBlockingOperationAborted locE) {
                // A worker error also ends the wait this way; it is rethrown below.
                if (locR.locE == null && locR.locRtE == null) {
                    // An abort with no recorded worker error is wrapped in an unchecked exception,
                    // since this method may only declare ESqlDbException.
                    throw new RuntimeException(locE);
                }
            }
        }
        // Only one catch in run() can fire, so at most one of the two fields is set.
        if (locR.locE != null) {
            throw locR.locE;
        }
        if (locR.locRtE != null) {
            throw locR.locRtE;
        }
        // Rows appear in the order the source iterator returned them; an empty iterator gives a
        // result with zero rows.
        return locD;

    }

    /**
     * Every worker reads from this source; if it is null, the NullPointerException in run() is
     * recorded as a runtime error.
     */
    public TGeneratorZamowien(IGeneratorZamowienDS source) {
        locDs = source;
    }

    /**
     * Obiekt utrzymujący dane obliczone przez generator zamówień
     *
     */
    private class TLocDane implements IDaneDoZamowienia {

        private class TDaneRec {

            UdrIdentifier locTowarId;
            INumber locIloscDoZam;
            INumber locCenaDetBrt;
            INumber locPurchasePriceNetto;

            TDaneRec(UdrIdentifier towarId, INumber iloscDoZam, INumber cenaDetBrt, INumber purchasePriceNetto) {
                locTowarId = towarId;
                locIloscDoZam = iloscDoZam;
                locCenaDetBrt = cenaDetBrt;
                locPurchasePriceNetto = purchasePriceNetto;
            }
        }

        /**
         * The getters' index is the position in this list, from 0 to size - 1.
         */
        private ArrayList<TDaneRec> locTab = new ArrayList<>();

        TLocDane() {
        }

        /**
         * Values are stored as passed, including nulls; nothing is merged, so repeated item ids
         * give repeated rows.
         */
        void dodajTowar(UdrIdentifier towarId, INumber iloscDoZam, INumber cenaDetBrt, INumber purchasePriceNetto) {
            TDaneRec locR = new TDaneRec(towarId, iloscDoZam, cenaDetBrt, purchasePriceNetto);
            locTab.add(locR);
        }

        @Override
        public int getIloscWierszy() {
            return locTab.size();
        }

        @Override
        public UdrIdentifier getTowarId(int i) throws Exception {
            // An index outside the list raises a checked Exception rather than
            // IndexOutOfBoundsException; with 3 rows, i = 3 or i = -1 both throw.
            if (i >= 0 && i < locTab.size()) {
                return locTab.get(i).locTowarId;
            }
            throw new Exception("Index out of bounds: " + i);
        }

        @Override
        public INumber getCenaDetBrt(int i) throws Exception {
            if (i >= 0 && i < locTab.size()) {
                return locTab.get(i).locCenaDetBrt;
            }
            throw new Exception("Index out of bounds: " + i);
        }

        @Override
        public INumber getPurchasePriceNetto(int i) throws Exception {
            if (i >= 0 && i < locTab.size()) {
                return locTab.get(i).locPurchasePriceNetto;
            }
            throw new Exception("Index out of bounds: " + i);
        }

        @Override
        public INumber getIloscDoZamowienia(int i) throws Exception {
            if (i >= 0 && i < locTab.size()) {
                return locTab.get(i).locIloscDoZam;
            }
            throw new Exception("Index out of bounds: " + i);
        }
    }

    /**
     * Obiekt realizujący generowanie zamówień
     *
     *
     */
    private class TRunZamowienie implements Runnable {

        private BlockingProgressListener list = null;

        private IParametryGeneratora locParam;
        private TLocDane locD;
        ESqlDbException locE = null;
        /**
         * Set when the worker fails with an unchecked exception.
         */
        RuntimeException locRtE = null;

        TRunZamowienie(TLocDane locD, IParametryGeneratora generatora, BlockingProgressListener listener) {

            this.locD = locD;
            this.locParam = generatora;
            this.list = listener;
        }

        @Override
        public void run() {
            try {

                // Progress is reset to 0 at the start of each of the two stages, loading and then
                // adding rows.
                if (list != null) {
                    list.setOperationStageDescription("Wczytywanie danych");
                    list.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
                }
                Iterator<IGeneratorZamowienDS.IDaneTowaru> locRs = locDs.getDaneSprzedazy(locParam.getPoczatekOkresuAnalizy(), locParam.getKoniecOkresuAnalizy(), locParam.getIncludeDays(),locParam.getGroupIds());

                if (list != null) {
                    list.setOperationStageDescription("Wprowadzanie danych");
                    list.setOperationProgress(ProgressListener.ProgressValueType.COUNT, 0);
                }

                // Counting from 1 means the report after the 100th row shows 100; a final partial
                // batch is not reported, so 250 rows last show 200.
                for (int i = 1; locRs.hasNext(); i++) {
                    IGeneratorZamowienDS.IDaneTowaru daneTowaru = locRs.next();
                    locD.dodajTowar(daneTowaru.getTowarId(), daneTowaru.getIloscSprzedana(), daneTowaru.getCenaDetBrt(), daneTowaru.getPricePurchaseNetto());
                    // aktualizacja progress listenera co 100 odczytów
                    if (list != null && i % 100 == 0) {
                        list.setOperationProgress(ProgressListener.ProgressValueType.COUNT, i);
                    }
                }

            } catch (ESqlDbException e) {
                locE = e;
            } catch (RuntimeException e) {
                // The error is kept for the waiting caller and still rethrown, ending the worker
                // thread or reaching the synchronous caller.
                locRtE = e;
                throw e;
            } finally {

                // finally runs on every exit. An unchecked exception is kept in locRtE and released
                // with an error, so the listener is released on every path.
                if (locE == null && locRtE == null) {
                    if (list != null) {
                        list.release();
                    }
                } else {
                    if (list != null) {
                        // The listener gets the SQL error's message, or otherwise the runtime
                        // exception's string form, which includes its class name.
                        list.releaseWithError(locE != null ? locE.getMessage() : String.valueOf(locRtE));
                    }
                }
            }
        }

    }

}
