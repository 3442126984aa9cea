/*
 * Declares the contract for a list shown as a table. It combines the extended table model, column
 * and id filtering and buffer change notification, and exposes the backing IBuffer. Rows and
 * UdrIdentifier keys convert in both directions, and flags for checks, cardinal, one-from-many and
 * can-be-empty sit beside methods that read and set the checked keys. Item actions take keys,
 * while further methods cover category, property and date filters, column layout, read-only state,
 * colors and extra buttons. Nested types describe filter kinds, date filter modes, central
 * property filters and an outside acceptor of the chosen elements.
 */
package pl.com.galnolix.appbasegui.list;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;

import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.appbasegui.list.ui.JDimensionListChooser;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListenerExtended;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumEditableDef;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;

public interface IList extends ITableModelExtended, ITableColumnFilter, IDbIdDataFilter, IBufferDataChangeListenerExtended {

   /**
    * Filter kinds; none of the methods declared here takes or returns them.
    */
   public static enum ListFilterType {

      ALL,
      COLUMN,
      CATEGORY,
      PROPERTY,
      EX_ID,
      SHOW_ID,;
   }

   /**
    * The mode passed with two date values to setDatePropertyValue.
    */
   public static enum DatePropertyFilter {

      NONE,
      EQ,
      BETWEEN;
   }

   /**
    * Pairs a button definition with its action; getOptionalButtons returns a list of these.
    */
   public static interface ButtonDefWithAction {

      public IButtonDefinition getButtonDefinition();

      public void buttonAction();
   }

   /**
    * Reported by ICentralPropertyDef.getPropertyType; that definition has separate accessors for a
    * date, a period, an IList, a simple string list and a default enum value.
    */
   public static enum CentralPropertyType {

      DEFAULT,
      DATE,
      PERIOD,
      LIST,
      SIMPLELIST,
      CUSTOME;
   }

   /**
    * Checked items come in two forms, UdrIdentifier keys and plain strings, each with its own
    * getter and setter; getPeriod returns an array of dates and setActive returns a boolean.
    */
   public static interface ICentralPropertyDef {

      public String getName();

      public String getVisibleName();

      public CentralPropertyType getPropertyType();

      public IDateTime getDate();

      public void setDate(IDateTime dt);

      public IDateTime[] getPeriod();

      public IList getList();

      public List<UdrIdentifier> getCheckedItemsList();

      public List<String> getCheckedItemsSimpleList();

      public void setCheckedItemsSimpleList(List<String> list);

      public boolean isAllChecked();

      public void setCheckedItemsList(List<UdrIdentifier> list);

      public ICentralPropertyEnumEditableDef getDefault();

      public boolean isActive();

      public boolean setActive(boolean active);

      /**
       * Zwraca obiekt, jesli jest obsulga selecta
       */
      public JDimensionListChooser getSelector(TKbdContext kbdContext);
   }

   public static interface ICentralPropertyEnumEditableDef extends IPropertyEnumEditableDef {

      public String getName();

      public String getVisibleName();

      public String getValueAsVisibleName();

      public IEnumValueList getPropertyNameDomain();
   }

   public static interface IPropertyFilterList {

      public int getPropertyCount();

      public ICentralPropertyDef getProperty(int i);
   }

   /**
    * Member types of an interface are implicitly public and static, so this can be implemented
    * anywhere; it receives the source list and is set through setExternalListChoiceAcceptor.
    */
   interface IListChoiceAcceptor {

      boolean isSelectedElementsAccepted(IList sourceList);

   }

   public String getTitle();

   public boolean CheckByFiltr(int idx);

   public IBuffer getBuffer();

   public Object getValueAt(int i, String visibleColumnName);

   /**
    * Two comparators by field name: this one orders IIndexRec entries with a boolean order flag,
    * and the next compares strings.
    */
   public Comparator<IIndexRec> getComparator(String fieldName, boolean order);

   public Comparator<String> getComparator(String fieldName);

   /**
    * This and getKeyByRowNumber convert between row indices and UdrIdentifier keys.
    */
   public int getRowNumberByKey(UdrIdentifier key);

   public UdrIdentifier getKeyByRowNumber(int idx);

   public void setChecks(boolean selection);

   public boolean isChecks();

   public void setCardinal(boolean selection);

   public void setOneFromMany(boolean selection);

   public void setCanBeEmpty(boolean canBeEmpty);

   public boolean isOneFromMany();

   public void selectAll();

   public void deSelectAll();

   /**
    * Checked keys are offered both as an array and as a list; setCheckedItems takes an array.
    */
   public UdrIdentifier[] getCheckedItems();

   public List<UdrIdentifier> getCheckedItemsList();

   public void setCheckedItems(UdrIdentifier[] keys);

   public void changeCheckItem(int i);

   public void addNewItem();

   public void editItem(UdrIdentifier key);

   public void showItem(UdrIdentifier key);

   public void deleteItem(UdrIdentifier key);

   public void restoreItem(UdrIdentifier key);

   /**
    * Informuje o aktywności obiektu. Tylko dla obiektów,
    * które mogą być nieaktywne. Jeśli obiekty nie mogą
    * być nieaktywne zawsze zwraca true.
    */
   public boolean isItemActive(UdrIdentifier key);

   /**
    * getAvailableColumns and setColumns share TVEColumnsEditor.IColumnList, the type
    * DataBufferWorker.setVisibleColumns reads column names from.
    */
   public TVEColumnsEditor.IColumnList getAvailableColumns();

   public void setColumns(TVEColumnsEditor.IColumnList newColumns);

   public void clearColumnsHiding();

   /*
    Metody do modyfikacji okna na potrzeby trybu readonly.
    */
   public boolean isObjectReadOnly(int idx);

   public void setTableDataChangeListener(ITableDataChangeListener listener);

   public void removeTableDataChangeListener();

   public ITableDataChangeListener getTableChangeListener();

   public void dispose();

   public boolean isCategoryActive();

   public boolean isCategoryTreeActive();

   public IProductTableView.ICategoryFilterList getCategoryFilterList();

   public void applyCategoryFilter();

   public IUdrIdFactory getIdFact();

   public boolean isTypeActive();

   public IPropertyFilterList getPropertyFilterList();

   public void applyPropertyFilter();

   public boolean isListReadOnly();

   public void setListReadOnly(boolean readonly);

   public IListConfig getListConfig();

   public String getSortedColumn();

   public void showOnlyIds(IDbIdFilterContainer filter);

   public int getTableHeaderLevel();

   public int getDatePropertyFilterCount();

   public String getDatePropertyName(int idx);

   /**
    * idx indexes the same date properties that getDatePropertyFilterCount counts and
    * getDatePropertyName names.
    */
   public void setDatePropertyValue(int idx, IDateTime value1, IDateTime value2, DatePropertyFilter filter);

   public int getColumnNrByName(String columnName);

   /**
    * Colors are requested per cell, while hasDifferentColorsForRows takes only a row index.
    */
   public Color getBackgroundColor(int rowIndex, int columnIndex);

   public boolean hasDifferentColorsForRows(int rowIndex);

   /**
    * You can change it for readonly
    */
   public boolean hasDifferentEditableForRows();

   public List<ButtonDefWithAction> getOptionalButtons();

   public List<String> getCheckedItemsDescription();

   public boolean isListChoiceAccepted();

   /**
    * Registers the IListChoiceAcceptor declared above; isListChoiceAccepted reports acceptance
    * without arguments.
    */
   public void setExternalListChoiceAcceptor(IListChoiceAcceptor acceptor);

}
