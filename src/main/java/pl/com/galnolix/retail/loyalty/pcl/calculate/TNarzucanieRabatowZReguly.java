/*
 * Applies the discounts that one loyalty rule has already computed to the transaction items behind
 * ILoyaltyDiscountSetter, and returns a one-element list holding the rule-usage record. When
 * asked, it first splits item lines through rozbijPozycje so that each discount falls on exact
 * quantities. Splitting rewrites the shared TDaneObliczonePrzezRegule lists in place, and it
 * re-resolves item indices by UUID, because a split shifts the indices. Each discounted or trigger
 * position then gets a log item, and its available quantity in the product-used controller is set
 * to zero.
 */
package pl.com.galnolix.retail.loyalty.pcl.calculate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TPozycjaDoZmiany;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TNarzucanieRabatowZReguly {
	
	/**
	 * Spreads an item's original weight over the parts made by splitting, at rateWeight per unit;
	 * whichever call takes the whole remaining quantity gets the exact remainder, so the parts
	 * always sum to orgWeight.
	 */
	private static class TWeightSplitter {
		INumber rateWeight = TNumbersFactory.ZERO;
		INumber orgQuantity = TNumbersFactory.ZERO;
		INumber orgWeight = TNumbersFactory.ZERO;
		
		INumber usedQuantity = TNumbersFactory.ZERO;
		INumber usedWeight = TNumbersFactory.ZERO;

		public TWeightSplitter(INumber rateWeight, INumber orgQuantity, INumber orgWeight) {
			this.rateWeight = rateWeight;
			this.orgQuantity = orgQuantity;
			this.orgWeight = orgWeight;
		}
		
		/**
		 * Example: orgQuantity 3, orgWeight 1.000, rateWeight 0.333; deducting 1 gives 0.333, then
		 * deducting 2 (all that remains) gives 1.000 - 0.333 = 0.667.
		 */
		public INumber deductWeight(INumber quantity) {
			INumber weight = null;
			// Exact comparison: only a request equal to the remaining quantity takes the
			// remainder, so the rounding drift of quantity * rateWeight ends up in the last part.
			if (getAvailableQuantity().compareTo(quantity) == 0) {
				weight = orgWeight.subtract(usedWeight);
			} else {
				weight = quantity.multiply(rateWeight);
			}
			usedWeight = usedWeight.add(weight);
			usedQuantity = usedQuantity.add(quantity);
			return weight;
		}

		private INumber getAvailableQuantity() {
			return orgQuantity.subtract(usedQuantity);
		}

	}
	
	/**
	 * Returns a list with one summary record; on any exception the stack trace is printed and the
	 * list comes back empty, while discounts already passed to addDiscount stay on the items.
	 */
	public static ArrayList<IPCLRuleUsed> narzucRabaty(TDaneObliczonePrzezRegule dane, 
			ILoyaltyDiscountSetter rabaty, boolean czyRozbijacPozycje, IWebLoyaltyDiscountRule regula, TPCLPruductUsedController produtUsedController){
		ArrayList<IPCLRuleUsed> wynik = new ArrayList<>();
		
		try {
			if(czyRozbijacPozycje)
				rozbijPozycje(dane, rabaty, regula);
						
			INumber sumYourSaveByDiscount = TNumbersFactory.ZERO;
			INumber sumIndicativeSavedValue = TNumbersFactory.ZERO;
			
			ArrayList<TPCLRuleUsedItem> elementy=new ArrayList<>();
			// The rule's text is the default, and any non-empty position text overrides it; once
			// overridden, the text carries over to later discounts that have none of their own.
			String sPositionTextRule = regula.getTextDiscount() != null ? regula.getTextDiscount() : "";
			
			// Passed unchanged into the summary record as the same-percentage figure.
			INumber yourSaveByDiscount =  dane.getTakiSamRabatProcentowy();
			
			for(TRabatObliczonyPrzezRegule r:dane.getRabatList()){
				if (r.getPositionTextRule()!=null && r.getPositionTextRule().length()>0) {
					sPositionTextRule=r.getPositionTextRule();
				}
				
				if(r.getDiscount().getType()==IDiscount.DiscountType.VALUE){
					
					INumber xValue = r.getDiscount().getValue();
					ArrayList<TPozycjaDoRabWyzw> pozycje = r.getPozycjaDoRabatu();
					// Keyed by UUID string so that, after the amounts are spread, each discounted
					// item can be matched back to its rule position for the weight shown in the
					// log.
					HashMap<String, TPozycjaDoRabWyzw> mapPos=new HashMap<>();
					ArrayList<TPozycjaDoRabatuKwotowego> poz2 = new ArrayList<>();
	                
					for(TPozycjaDoRabWyzw t:pozycje){
	                    mapPos.put(t.getUuid().toString(), t);
						poz2.add(new TPozycjaDoRabatuKwotowego(rabaty,true, t.getIndex()));
					}
					ArrayList<TPozycjaDoRabatuKwotowego> poz1=new ArrayList<>();
					// Spreads the amount xValue over the wrapped positions using the setter's
					// rounding method; the second list is passed empty, and each result carries a
					// per-unit value for one item index.
					ArrayList<TPositionDiscount> wynikRabaty=TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(poz2,poz1,xValue,rabaty.getValueDiscountPriceRoundupMethod(), true);
					
	                // The indicative total adds the nominal amount of the rule, while
	                // sumYourSaveByDiscount adds the savings measured on each item after the
	                // discount is applied.
	                sumIndicativeSavedValue=sumIndicativeSavedValue.add(xValue);
					
					for(TPositionDiscount t: wynikRabaty){
	                    INumber quantity=rabaty.getItemQuantity(t.getIndex());
	                    
	                    // Prices are read before addDiscount and rounded to two decimals, then
	                    // handed to calculateRealDiscountedValue after the discount is added.
	                    INumber itemPrice = rabaty.getPrice(t.getIndex()).round(2);
	                    INumber itemBasePrice = rabaty.getItemBasePrice(t.getIndex()).round(2);
	                    
						IDiscount d = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, t.getValueDiscount());
						// Per-unit value times item quantity, e.g. 1.25 * 3 = 3.75; this is the
						// amount logged, while the saving uses t.getQuantity().
						INumber wartoscRabatu=t.getValueDiscount().multiply(quantity).round(2);
						TPCLDiscount tpd = TPCLDiscountFactory.createItemRule(regula.getRuleId(), t.getValueDiscount(), d, sPositionTextRule, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, regula.getType());
						rabaty.addDiscount(t.getIndex(), tpd, true, false, true);
						INumber saveBydiscount = TPCLoyaltyRuleTools.calculateRealDiscountedValue(rabaty, t.getIndex(), t.getQuantity(), itemPrice, itemBasePrice);
	                    sumYourSaveByDiscount=sumYourSaveByDiscount.add(saveBydiscount);
	                    
	                    // przygotowanie do logu ..
	                    UUID uuid=rabaty.getItemUUID(t.getIndex());
	                    // Requires every index returned by the spread to belong to one of this
	                    // discount's positions; otherwise the lookup yields null and the outer
	                    // catch ends the whole method.
	                    INumber saveWeight = mapPos.get(uuid.toString()).getWeight();
	                    // Logs the quantity recorded on the rule position, which splitting may
	                    // have changed, rather than the quantity of the transaction line.
	                    INumber pozQuantitySurce = znajdzZListy(pozycje, uuid).getQuantity();
	                    TPCLRuleUsedItem pozlog = TWebLoyaltyFactory.createPCLRuleUsedItem(t.getIndex(), uuid, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.VALUE, saveBydiscount, wartoscRabatu, pozQuantitySurce, saveWeight);
	                    elementy.add(pozlog);
	                    // ustawienia do śledzenia ilości użytych do rabatu  
	                    produtUsedController.setAvailableQuantity(t.getIndex(), TNumbersFactory.ZERO);
					}
				}
				
				else if(r.getDiscount().getType()==IDiscount.DiscountType.RATE){
					
					INumber nba = r.getDiscount().getValue();
					
					// A RATE discount is applied only to the first position; when iloscDoRozbicia
					// was positive, that position was split off beforehand.
					TPozycjaDoRabWyzw p = r.getPozycjaDoRabatu().get(0);
					
                    INumber itemPrice = rabaty.getPrice(p.getIndex()).round(2);
                    INumber itemBasePrice = rabaty.getItemBasePrice(p.getIndex()).round(2);
	                INumber quantity = rabaty.getItemQuantity(p.getIndex());
                    
					IDiscount d = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, nba);
					// The value argument is zero because the rate itself travels in the discount
					// adapter d.
					TPCLDiscount tpd = TPCLDiscountFactory.createItemRule(regula.getRuleId(), TNumbersFactory.ZERO, d, sPositionTextRule, ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, regula.getType());
					rabaty.addDiscount(p.getIndex(), tpd, true, false, true);

					INumber saveBydiscount = TPCLoyaltyRuleTools.calculateRealDiscountedValue(rabaty, p.getIndex(), quantity, itemPrice, itemBasePrice);
	                sumYourSaveByDiscount=sumYourSaveByDiscount.add(saveBydiscount);

                    // przygotowanie do logu ..
                    UUID uuid = rabaty.getItemUUID(p.getIndex());
                    
                    // log
                    TPCLRuleUsedItem pozlog=TWebLoyaltyFactory.createPCLRuleUsedItem(p.getIndex(), uuid, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT, IDiscount.DiscountType.RATE, saveBydiscount, nba, quantity, TNumbersFactory.ZERO); 
                    elementy.add(pozlog);                    
                    // ustawienia do śledzenia ilości użytych do rabatu  
                    produtUsedController.setAvailableQuantity(p.getIndex(), TNumbersFactory.ZERO);
				}
				
			}
			
			// ustaw pozycje do wyzwalacza ze zmienionymi ilościami w logach
			for (TPozycjaDoRabWyzw p : dane.getPozycjeDoWyzwalaczaAsMap().values()){
				// Trigger positions are logged with zero amounts and zero weight, but with their
				// quantity as adjusted by any split.
				UUID uuid = rabaty.getItemUUID(p.getIndex());
				TPCLRuleUsedItem pozlog = TWebLoyaltyFactory.createPCLRuleUsedItem(p.getIndex(), uuid, TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER, IDiscount.DiscountType.VALUE, TNumbersFactory.ZERO,TNumbersFactory.ZERO, p.getQuantity(), TNumbersFactory.ZERO); 
                elementy.add(pozlog);                    				
			   // ustawienia do śledzenia ilości użytych do rabatu 
			   produtUsedController.setAvailableQuantity(p.getIndex(), TNumbersFactory.ZERO);
			}
			
			//do logow idzie wartosc rabatu zsumowana ze wszystkich rabatów
			wynik.add(TWebLoyaltyFactory.createRuleDescDiscount(regula, sumYourSaveByDiscount, sumIndicativeSavedValue, yourSaveByDiscount, TNumbersFactory.ZERO, 
					regula.getType(), elementy, dane.getIloscZadzialanReguly(), dane.getLimitZadzialanReguly()));
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return wynik;
	}


	/**
	 * 
	 * rozbijanie pozycji
	 * 
	 * @param dane
	 * @param rabaty
	 * @param regula
	 * @throws ELoyaltyException
	 */
	private static void rozbijPozycje(TDaneObliczonePrzezRegule dane, ILoyaltyDiscountSetter rabaty, IWebLoyaltyDiscountRule regula) throws ELoyaltyException{
		
		// For each discount, decides whether item lines must be split, has rabaty perform the
		// split, and then rewrites the discount's positions: quantities and weights of changed
		// lines, removal of voided lines, and addition of new ones. It also updates the trigger
		// list and re-resolves every index by UUID.
		boolean czyBylyRozbicia=false;
		
		// Trigger list is fetched once, edited in place during splits, and stored back after all
		// discounts are processed.
		final ArrayList<TPozycjaDoRabWyzw> stareAllPoz = dane.getPozycjeDoWyzwalaczaList(); 
		
		for(TRabatObliczonyPrzezRegule r:dane.getRabatList()){
			TRozbiciePozycji rozb=null;
			ArrayList p=null;
			
			/**
			 * Weź listę pozycji, które posłużyły do naliczenia regulki
			 */
			ArrayList<TPozycjaDoRabWyzw> pozs=r.getPozycjaDoRabatu();
			/**
			 * Weź wartość rabatu
			 */
			ArrayList<TPozycjaDoRabatuKwotowego> poz1=new ArrayList<>();
			INumber pozZa=r.getDiscount().getValue();
			// Built anew for each discount and keyed by original item UUID; only positions with
			// positive weight get a splitter, so the others receive zero weight when split.
			HashMap<String, TWeightSplitter> weightMap = new HashMap<>();
			
			/**
			 * rabat obliczony kwotowo
			 */
			if(r.getDiscount().getType()==IDiscount.DiscountType.VALUE){
				
				for(TPozycjaDoRabWyzw t:pozs){
					if(t.getWeight().isPositive()) {
						weightMap.put(t.getUuid().toString(), new TWeightSplitter(t.getRateWeight(), t.getQuantity(), t.getWeight()));
					}					
					poz1.add(new TPozycjaDoRabatuKwotowego(rabaty,true, t.getIndex()));
				}
				/**
				 * sprawdź czy obliczenia rabatów daja dobra propozycję
				 */
				INumber rt=TPCLoyaltyRuleTools.sprawdzWartoscRabatu(poz1, new ArrayList<>(), pozZa, 
						TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD_WITH_SPLIT_ITEMS, true);
				boolean czyJestJakisKopks=rt.compareTo(pozZa)!=0;
				
				if (czyJestJakisKopks){
					
					HashSet<String> nowaLista=new HashSet<>();
					HashSet<String> toDebug=new HashSet<>();
					for(TPozycjaDoRabWyzw t:pozs){
						nowaLista.add(t.getUuid().toString());
						//debug
						for (int i=0; i<rabaty.getItemsCount(); i++) {
							if (!rabaty.isItemStorno(i)) {
								if(rabaty.getItemUUID(i).compareTo(t.getUuid())==0) {
									toDebug.add(rabaty.getItemProductCode(i).toString());
									break;
								}
							}
						}
					}
				
					// spróbuj dodać brakujące pozycje grupami
					ArrayList<TPozycjaDoRabatuKwotowego> poz2=new ArrayList<>();
					// Tries windows of extra positions of growing size, appending each to poz1;
					// the first window whose check yields exactly pozZa is added to pozs and stops
					// both loops.
					for (int i=1; i<=poz2.size(); i++) { // group size
						demo: for (ArrayList<TPozycjaDoRabatuKwotowego> group : przygotujPozycjeDoRabatu(poz2, i)) {
							ArrayList<TPozycjaDoRabatuKwotowego> poz3 = new ArrayList<>();
							poz3.addAll(poz1);
							poz3.addAll(group);
							rt=TPCLoyaltyRuleTools.sprawdzWartoscRabatu(poz3, new ArrayList<>(), pozZa, 
									TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD_WITH_SPLIT_ITEMS, true);
							if (rt.compareTo(pozZa)==0) {
								for (TPozycjaDoRabatuKwotowego pozycjaDoRabatuKwotowego : group) {
									// Added with zero quantity; the item is identified by its
									// index and UUID.
									pozs.add(new TPozycjaDoRabWyzw(pozycjaDoRabatuKwotowego.poz, TNumbersFactory.ZERO, pozycjaDoRabatuKwotowego.uuId)); //quantity=0 bo szuka indexu
								}
								czyJestJakisKopks=false;
								break demo;
							}
						}
						if (!czyJestJakisKopks) {
							break;
						}
					}
					
				}
				
				if (czyJestJakisKopks){
					/**
					 * Robimy rabat ze specjalnymi regułami podziałowymi
					 */
					rozb=rabaty.przygotujRozbiciePozycji(poz1, pozZa, r.getIloscDoRozbicia());
					p=TPCLoyaltyRuleTools.prepareProductList(rabaty, pozs,regula.useCode());
				}
				
			} else if(r.getDiscount().getType()==IDiscount.DiscountType.RATE) {
				// A RATE discount is split only when a positive quantity to split off is set, and
				// only its first item is split.
				INumber rozbij=r.getIloscDoRozbicia();
				
				if (rozbij.isPositive()) {
					TPozycjaDoRabWyzw firstItem = r.getPozycjaDoRabatu().get(0);
					rozb=rabaty.przygotujRozbiciePozycjiZIloscia(new TPozycjaDoRabatuKwotowego(rabaty,true, firstItem.getIndex()), rozbij);
					p=TPCLoyaltyRuleTools.prepareProductList(rabaty, firstItem.getIndex(),regula.useCode());
				}
			} 
			
			if(rozb!=null){
				czyBylyRozbicia=true;

				// Prepares the product list against a group manager that uses the setter's
				// rounding method, then turns it into one split description per product, each
				// applied to rabaty in turn.
				TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(p, new TWebLoyalty.TTRansactionProductGroupManager(rabaty.getValueDiscountPriceRoundupMethod(), p, rabaty.getItemsCount()), rozb);
				Map<?, TRozbiciePozycji> zmi = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(p);
				for(TRozbiciePozycji p1: zmi.values() ){
					rabaty.rozbijPozycje(p1);
					// Lines whose quantity changed take their share of weight from the splitter of
					// their original UUID.
					for(TPozycjaDoZmiany z1:p1.pozycjeDoZmianyIlosciList) {
						INumber weight = TNumbersFactory.ZERO;
						TWeightSplitter splitter = weightMap.get(z1.orgUuid.toString());
						if (splitter != null) {
							weight = splitter.deductWeight(z1.quantity);
						}
						// Assumes the changed UUID is in pozs; the trigger list below is checked
						// for null because it may not hold the item.
						znajdzZListy(pozs, z1.uuid).setQuantity(z1.quantity);
						znajdzZListy(pozs, z1.uuid).setWeight(weight);

						TPozycjaDoRabWyzw t = znajdzZListy(stareAllPoz, z1.uuid);
						if (t!=null) {
							t.setQuantity(z1.quantity);
						}
					}
					
					// Voided lines are dropped from both this discount's positions and the trigger
					// list.
					for(TPozycjaDoZmiany z1:p1.pozycjeDoStornowaniaList  ){
						pozs.remove(znajdzZListy(pozs, z1.uuid));
						TPozycjaDoRabWyzw t = znajdzZListy(stareAllPoz, z1.uuid);
						if (t!=null) {
							stareAllPoz.remove(t);
						}
					}
					
					// New lines created by the split join pozs with their share of the weight and
					// the original per-unit rate.
					for(TPozycjaDoZmiany z1:p1.pozycjeDoDodaniaList) {
						INumber weight = TNumbersFactory.ZERO;
						INumber rateWeight = TNumbersFactory.ZERO;
						TWeightSplitter splitter = weightMap.get(z1.orgUuid.toString());
						if (splitter != null) {
							weight = splitter.deductWeight(z1.quantity);
							rateWeight = splitter.rateWeight;
						} 
						pozs.add(new TPozycjaDoRabWyzw(z1.index,z1.quantity,z1.uuid, weight, rateWeight)); 
					}
				}
				/** 
				 * aktualizuj znaczniki i pozycje ale nie raport
				 */
				for(TRabatObliczonyPrzezRegule r1:dane.getRabatList()) {
					// Re-resolves the index of every discount's positions, not just the current
					// one, by matching UUIDs against non-voided items, since the split has shifted
					// item indices.
					for(TPozycjaDoRabWyzw pp:r1.getPozycjaDoRabatu())  {
						for (int i=0; i<rabaty.getItemsCount(); i++) {
							if (!rabaty.isItemStorno(i)) {
								if(rabaty.getItemUUID(i).compareTo(pp.getUuid())==0) {
									pp.setIndex(i);
									break;
								}
							}
						}
					}
				}
				
				
				// For a VALUE discount with a quantity to split off, narrows the positions to the
				// first one whose quantity equals that quantity exactly, e.g. the 2-unit part
				// split from a 5-unit line.
				if(r.getIloscDoRozbicia().isPositive() && r.getDiscount().getType()==IDiscount.DiscountType.VALUE) {
					for (TPozycjaDoRabWyzw p1: r.getPozycjaDoRabatu())
					if(p1.getQuantity().compareTo(r.getIloscDoRozbicia())==0) {
						pozs.clear();
						pozs.add(p1);
						break;
					}
				}
			}

			r.setPozycjaDoRabatu(pozs);
		}
		
		dane.setPozycjeDoWyzwalaczaList(stareAllPoz);
		// After any split, indices of all discounts are resolved again by UUID, so positions
		// changed by later discounts also point at current item indices.
		if(czyBylyRozbicia) { //aktualizuj wszystkie po indeksach
						
			for(TRabatObliczonyPrzezRegule r:dane.getRabatList()){
				for(TPozycjaDoRabWyzw p1: r.getPozycjaDoRabatu()) {
					for(int i=0; i<rabaty.getItemsCount(); i++) {
						if (!rabaty.isItemStorno(i)) {
							if(rabaty.getItemUUID(i).compareTo(p1.getUuid())==0) {
								p1.setIndex(i);
								break;
							}
						}
					}
				}
			}
			
			
		}
	}

	/**
	 * Returns consecutive windows of the given size, one for each start that fits, e.g. [A,B,C,D]
	 * with size 2 gives [A,B], [B,C], [C,D]; a start whose window would pass the end yields
	 * nothing, and size 0 yields an empty result.
	 */
	private static ArrayList<ArrayList<TPozycjaDoRabatuKwotowego>> przygotujPozycjeDoRabatu(
			ArrayList<TPozycjaDoRabatuKwotowego> poz2, int size) {
		ArrayList<ArrayList<TPozycjaDoRabatuKwotowego>> wynik2 = new ArrayList<>(); 
		ArrayList<TPozycjaDoRabatuKwotowego> pojedyncze = new ArrayList<>(); 
		int i=0;
		while(i<poz2.size()) {
			TPozycjaDoRabatuKwotowego p = poz2.get(i);
			pojedyncze.add(p);
			int k=i;
			while (true) {
				if (pojedyncze.size()==size) {
					wynik2.add(pojedyncze);
					pojedyncze = new ArrayList<>();
					i++;
					break;
				}
				if (k+1<poz2.size()) {
					k++;
					TPozycjaDoRabatuKwotowego p2 = poz2.get(k);
					pojedyncze.add(p2);
				} else {
					pojedyncze = new ArrayList<>();
					i++;
					break;
				}
				
			}
		}
		return wynik2;
	}

	/**
	 * Linear search by UUID; returns the first match or null when none matches.
	 */
	private static TPozycjaDoRabWyzw znajdzZListy(ArrayList<TPozycjaDoRabWyzw> pozycje,	UUID uuid) {
		for (TPozycjaDoRabWyzw p1: pozycje) {
			if (p1.getUuid().compareTo(uuid)==0) {
				return p1;
			}				
		}
		return null;
	}
	
}
