/*
 * Exercises the virtual inventory collector with stub collaborators: a data source that returns
 * one blank product for any barcode, quantity providers that each hold one fixed number, a
 * listener that can log changes, and an exporter that prints each product line. main runs test1,
 * which collects several barcodes (some repeated), reads back and edits the records for one
 * barcode, exports, deletes a record and exports again. test2 loads 1000 collections and times a
 * single deletion. Both wait before reading results, by sleeping in test1 and by polling isRunning
 * in test2, and both close the collector at the end.
 */
package test;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.virtualinventory.IInventoryDataExporter;
import pl.com.galnolix.retail.virtualinventory.IInventoryDataSource;
import pl.com.galnolix.retail.virtualinventory.IVirtualDataCollector;
import pl.com.galnolix.retail.virtualinventory.TVirtualInventoryFactory;
import pl.com.galnolix.retail.virtualinventory.VirtualInventoryException;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestVirtualInventory {
	
	
	/**
	 * Every lookup, whatever the barcode, yields an array of exactly one product with an empty
	 * name, ZERO price, null VAT rate and unit, and isUnknown false.
	 */
	private static class TInventoryDataSource implements IInventoryDataSource{

		@Override
		public IInventoryProduct[] getProduct(String barcode)
				throws VirtualInventoryException {
			IInventoryProduct[] p = new IInventoryProduct[1];
			
			p[0] = new IInventoryProduct() {
				
				@Override
				public IVatRate getVatRate() {
					return null;
				}
				
				@Override
				public IUnitName getUnitName() {
					return null;
				}
				
				@Override
				public INumber getPrice() {
					return TNumbersFactory.ZERO;
				}
				
				@Override
				public String getName() {
					return "";
				}
				
				@Override
				public boolean isUnknown() {
					return false;
				}
			};
			return p;
		}
	}
	
	private static class TInventoryExport implements IInventoryDataExporter{

		@Override
		public void exportProduct(String barcode, String name, INumber quantity)
				throws VirtualInventoryException {
			
			System.out.println("Nazwa: " + name +
					"; Kod: " + barcode +
					"; Ilość: " + quantity.toStringFormattedNoTrailingZeros(3));
		}

		@Override
		public void finish() {
			System.out.println("Koniec");
			
		}
		
	}
	
	private static class TQuantityProvider implements IVirtualDataCollector.IQuantityProvider{

		private INumber locVal = TNumbersFactory.ZERO;
		
		public TQuantityProvider(String val){	
			// An unparsable string leaves the quantity at ZERO, because the NumberFormatException
			// is swallowed and the field keeps its initializer.
			try {
				locVal = TNumbersFactory.createNumber(val);	
			} catch (NumberFormatException e) {
				
			}
			
		}
		
		@Override
		public INumber getQuantityForProduct(String barcode,
				IInventoryDataSource.IInventoryProduct product, INumber actQuantity)
				throws VirtualInventoryException {

			// The stored quantity is returned for any barcode, product or current quantity, so
			// each provider stands for one fixed entry.
			return locVal;
		}

		@Override
		public void notifyError(String message) {
			System.out.println("Błąd: " + message);
			
		}
		
	}
	
	private static class TListener implements IVirtualDataCollector.ICollectedDataChange{

		private boolean locVerbose = false;
		
		TListener(boolean val){
			locVerbose = val;
		}
		
		@Override
		public void notifyCollectedProduct(String barcode,
				IInventoryDataSource.IInventoryProduct product, INumber quantity) {
			// Output depends on the flag set at construction; test1 turns it on, test2 turns it
			// off to keep its 1000 inserts quiet.
			if (locVerbose)
				System.out.println("notifyCollectedProduct: " + barcode + "; " + 
						product.getName() + "; " + quantity.toStringFormattedNoTrailingZeros(3));
		}

		@Override
		public void notifyCountChange(int newCount) {
			if (locVerbose)
				System.out.println("notifyCountChange: " + newCount);
			
		}
		
	}
	
	public static void main(String[] args) {
		test1();
	}
	
	private static void test2(){
		IVirtualDataCollector vi = TVirtualInventoryFactory.createVirtualDataCollector(
				new TInventoryDataSource(), true);
		
		try {
			vi.addListener(new TListener(false));
			
			for (int i = 0; i < 1000; i++){
				// Barcodes cycle through 0 to 199 (i%200), so each one is collected five times,
				// and quantities use integer division i/2, e.g. i=0 and i=1 both give 0 and i=401
				// gives 200.
				vi.collectProduct(new Integer(i%200).toString(), new TQuantityProvider(new Integer(i/2).toString()));
			}
			
			// Polls once a second until isRunning returns false, before the count and lookups
			// below.
			while (vi.isRunning())
				Thread.sleep(1000);
			
			System.out.println("Count: " + vi.getRecordCount());
			
			// Barcode 123 was collected at i = 123, 323, 523, 723 and 923, with quantities 61,
			// 161, 261, 361 and 461.
			int[] l = vi.readByBarcode("123");
			
			for (int i = 0; i < l.length; i++) {
				IVirtualDataCollector.ICollectedRecord rec = vi.getRecord(l[i]);
				
				System.out.println("r: " + rec.getName() +
						"; " + rec.getBarcode() +
						"; " + rec.getQuantity().toStringFormattedNoTrailingZeros(3));
				
			}
			
			// Only the deleteRecord call is timed; the count and the 123 lookup are then repeated
			// to show the effect of the deletion.
			ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();
			
			tm.start();
			
			vi.deleteRecord(124);
			
			tm.stop();
			
			System.out.println("--------");
			System.out.println("Delete: " + tm.getTimeDiffMilisec() + " ms.");
			System.out.println("Count: " + vi.getRecordCount());
			System.out.println("--------");
			
			l = vi.readByBarcode("123");
			
			for (int i = 0; i < l.length; i++) {
				IVirtualDataCollector.ICollectedRecord rec = vi.getRecord(l[i]);
				
				System.out.println("r: " + rec.getName() +
						"; " + rec.getBarcode() +
						"; " + rec.getQuantity().toStringFormattedNoTrailingZeros(3));
				
			}
			
			vi.close();
			
		} catch (VirtualInventoryException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private static void test1(){
		IVirtualDataCollector vi = TVirtualInventoryFactory.createVirtualDataCollector(
				new TInventoryDataSource(), false);
		
		try {
			vi.addListener(new TListener(true));
			
			// Barcode 123 is collected four times (4, 1, 5 and 2.5) and 9075 twice (9.9 and 23),
			// with 1232 and 34534 once each.
			vi.collectProduct("123", new TQuantityProvider("4"));
			vi.collectProduct("123", new TQuantityProvider("1"));
			vi.collectProduct("123", new TQuantityProvider("5"));
			vi.collectProduct("1232", new TQuantityProvider("2.39"));
			vi.collectProduct("123", new TQuantityProvider("2.5"));
			
			vi.collectProduct("9075", new TQuantityProvider("9.9"));
			vi.collectProduct("34534", new TQuantityProvider("11"));
			vi.collectProduct("9075", new TQuantityProvider("23"));
			
			// A fixed two-second wait before reading, instead of the isRunning polling used in
			// test2.
			Thread.sleep(2000);
			
			// readByBarcode returns record indexes that getRecord resolves; the loop raises each
			// found record's quantity by ONE before the first export.
			int[] l = vi.readByBarcode("123");
			
			for (int i = 0; i < l.length; i++) {
				IVirtualDataCollector.ICollectedRecord rec = vi.getRecord(l[i]);
				
				System.out.println("r: " + rec.getName() +
						"; " + rec.getBarcode() +
						"; " + rec.getQuantity().toStringFormattedNoTrailingZeros(3));
				
				// Test edycji
				rec.setQuantity(rec.getQuantity().add(TNumbersFactory.ONE));
			}
			
			vi.exportData(new TInventoryExport(), null);
			
			Thread.sleep(1000);
			
			// Record 2 is deleted between the two exports, with a one-second sleep around it, so
			// the two printed exports can be compared.
			vi.deleteRecord(2);
			
			Thread.sleep(1000);
			
			vi.exportData(new TInventoryExport(), null);

			vi.close();
			
		} catch (VirtualInventoryException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
}
