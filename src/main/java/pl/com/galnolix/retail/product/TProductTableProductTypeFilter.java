/*
 * Keeps the product table's product-type filter as one nullable type, where null means all types.
 * It exposes that state as an enum property over tabType: domain index 0 is the all entry and 1 to
 * 7 follow the ProductType cases in switch order, so both switches and the array must stay
 * aligned. Each setter stores the type, tells the view to filter by PRODUCT_TYPE and refreshes the
 * table listener if one is set.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

class TProductTableProductTypeFilter implements IProductTableView.IProductTypeFilter {

	private IProduct.ProductType locProdType=null;
	private IProductTableView locProdTable=null;
	
	TProductTableProductTypeFilter(IProductTableView t){
		locProdTable=t;
	}

	/**
	 * Labels in domain-index order: entry 0 is the all label and entries 1 to 7 match the cases in
	 * both switches below.
	 */
	String[] tabType={
		Messages.getInstance().getString(
				"TProductTableProductTypeFilter.wszystkie"),                     //$NON-NLS-1$
		Messages.getInstance().getString(
				"TProductTableProductTypeFilter.towar"), //$NON-NLS-1$
		Messages.getInstance().getString(
				"TProductTableProductTypeFilter.opakowanie"), //$NON-NLS-1$
		Messages.getInstance().getString(
				"TProductTableProductTypeFilter.usluga"),  //$NON-NLS-1$
		Messages.getInstance().getString(
				"TProductTableProductTypeFilter.prepaid"),  //$NON-NLS-1$
		Messages.getInstance().getString(
				"TProductTableProductTypeFilter.paliwo"),  //$NON-NLS-1$
		Messages.getInstance().getString(
				"TProductTableProductTypeFilter.winietka"),  //$NON-NLS-1$
		Messages.getInstance().getString(
				"TProductTableProductTypeFilter.gastroset"),  //$NON-NLS-1$
	};
	
	public void clearFilter() {
		// Acts only when a type is set, so clearing twice does not filter the view again.
		if(locProdType!=null){
			locProdType=null;
			locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
			if(locProdTable.getTableChangeListener()!=null)
				locProdTable.getTableChangeListener().updateData();
		}
	}

	public IPropertyEnumDef getProductTypeDef() {
		// Returns a new definition on each call, but every one reads and writes the same
		// locProdType.
		return new IPropertyEnumDef(){

			public IEnumValueList getPropertyDomain() {
				return new IEnumValueList(){

					public int getCount() {
						return tabType.length;
					}

					public String getValueAt(int idx) {
						return tabType[idx];
					}};
			}

			public int getValueAsDomainIndex() {
				if (locProdType == null)
					return 0;
				switch (locProdType) {
				case ARTICLE:
					return	1;
				case PACKAGE:
					return	2;
				case SERVICE:
					return	3;
				case PREPAID:
					return	4;
				case FUEL:
					return	5;
				case VIGNETTE:
					return	6;
				case GASTROSET:
					return 7;
				default:
					// Any type not listed reads back as 1, the same index that an out-of-range set
					// produces.
					return 1;
				}
			}

			public void setValueAsDomainIndex(int value) {
				switch (value) {
				case 0:
					locProdType=null;
					break;
				case 1:
					locProdType=IProduct.ProductType.ARTICLE;
					break;
				case 2:
					locProdType=IProduct.ProductType.PACKAGE;
					break;
				case 3:
					locProdType=IProduct.ProductType.SERVICE;
					break;
				case 4:
					locProdType=IProduct.ProductType.PREPAID;
					break;
				case 5:
					locProdType=IProduct.ProductType.FUEL;
					break;
				case 6:
					locProdType=IProduct.ProductType.VIGNETTE;
					break;
				case 7:
					locProdType = IProduct.ProductType.GASTROSET;
					break;
				default:
					// Out-of-range values fall back to ARTICLE; for example, 9 stores ARTICLE,
					// which then reads back as 1.
					locProdType = IProduct.ProductType.ARTICLE;
				}
				locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
				if(locProdTable.getTableChangeListener()!=null)
					locProdTable.getTableChangeListener().updateData();
			}
			};
		}

	/**
	 * Null is accepted and acts as all types, but unlike clearFilter this filters the view again
	 * even when nothing changed.
	 */
	public void setProductType(IProduct.ProductType t) {
		locProdType=t;
		locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.PRODUCT_TYPE);
		if(locProdTable.getTableChangeListener()!=null)
			locProdTable.getTableChangeListener().updateData();
	}

	public IProduct.ProductType getProductType() {
		return locProdType;
	}
}
