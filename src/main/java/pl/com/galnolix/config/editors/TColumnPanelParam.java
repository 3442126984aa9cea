/*
 * Edits a list-of-columns configuration parameter, plus an optional sort-column string, through a
 * button that opens a modal column editor. Columns are stored as strings of the form name/size or
 * name/size/title; the constructor parses the offered columns, readFromManager parses the chosen
 * ones and the sort string, and writeToManager serializes the chosen list back. The editor gets
 * the live ColumnList and SortBy objects, so its changes are what writeToManager later writes.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JButton;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

public class TColumnPanelParam implements IParam {

  private JButton locButton = null;
  private String locOpis;
  private ColumnList wybor;
  private ColumnList wybrane;

  private IParamManager mgr;
  private IParamManager mgrSort;
  private IUiToolkit locUiToolkit = null;
  private SortBy sortBy = new SortBy("");
  private TVEColumnsEditor.IColumnsEditorBtnConfig locBtnCfg;
  private IEventJournal locLog = null;

  public TColumnPanelParam(IUiToolkit locUiToolkit, String opis, String buttonText, String opis2, String[] strining, IParamManager mgr, IParamManager mgrSort, TVEColumnsEditor.IColumnsEditorBtnConfig locBtnCfg, IEventJournal locLog) {
    super();
    this.locUiToolkit = locUiToolkit;
    this.locBtnCfg = locBtnCfg;

    this.mgr = mgr;
    this.mgrSort = mgrSort;

    // Without a sort manager no SortBy holder exists, and the column editor is given null for
    // sorting.
    if (this.mgrSort == null) {
      sortBy = null;
    }
    wybor = new ColumnList();

    // format elementu: nazwa/rozmiar[/tytul]
    for (int i = 0; i < strining.length; i++) {
      String[] t = TTools.strSplit(strining[i], "/");
      TVEColumnsEditor.Column locColumn;
      // A split of two, or of four or more parts, uses only name and size; fewer than two parts or
      // a non-numeric size throws.
      if (t.length == 3) {
        locColumn = new TVEColumnsEditor.Column(t[0], Integer.parseInt(t[1]), t[2]);
      } else {
        locColumn = new TVEColumnsEditor.Column(t[0], Integer.parseInt(t[1]));
      }
      wybor.addlColumn(locColumn);
    }
    locButton = new JButton(buttonText);

    locButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // wybor, wybrane and sortBy are read at click time, so the editor sees whatever
        // readFromManager last loaded; before that wybrane is still null.
        TVEColumnsEditor locEditor = new TVEColumnsEditor(TColumnPanelParam.this.locUiToolkit, opis2, wybor, wybrane, sortBy, TColumnPanelParam.this.locBtnCfg);
        TColumnPanelParam.this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locEditor, true);
      }
    });
    locOpis = opis;
    this.locLog = locLog;
    setDefault();
  }

  @Override
  public String getCaption() {
    return locOpis;
  }

  @Override
  public Component getEditor() {
    return locButton;
  }

  @Override
  public String getValueDescription() {
    // Titles are preferred over names and joined with |: chosen columns id/10 and qty/5/Ilosc give
    // id|Ilosc.
    String desc = "";

    if (wybrane != null && wybrane.lista != null) {
      for (int i = 0; i < wybrane.lista.size(); i++) {
        if (i != 0) {
          desc += "|";
        }
        String str = wybrane.lista.get(i).getTitle();
        if (str == null) {
          str = wybrane.lista.get(i).getName();
        }
        desc += str;
      }
    }
    return desc;
  }

  @Override
  public boolean isEditing() {
    return true;
  }

  @Override
  public boolean isHeader() {
    return false;
  }

  @Override
  public void readFromManager() {
    ColumnList lista;
    lista = new ColumnList();
    String list[] = (String[]) mgr.readParam();

    try {

      for (int i = 0; i < list.length; i++) {
        String[] t = TTools.strSplit(list[i], "/");
        TVEColumnsEditor.Column locColumn;
        if (t.length == 3) {
          locColumn = new TVEColumnsEditor.Column(t[0], Integer.parseInt(t[1]), t[2]);
        } else {
          locColumn = new TVEColumnsEditor.Column(t[0], Integer.parseInt(t[1]));
        }
        lista.addlColumn(locColumn);
      }

      // wybrane is replaced only after every entry parsed, so a bad entry leaves the previous
      // selection untouched.
      wybrane = lista;
      if (mgrSort != null) {
        sortBy.setString((String) mgrSort.readParam());
      }

    } catch (Exception e) {

      if (this.locLog != null) {
        String s = "";
        for (String c : list) {
          s += c + ",";
        }
        // Drops the trailing comma, so entries a and b are logged as a,b.
        s = s.substring(0, s.length() - 1);
        this.locLog.logEvent(Level.SEVERE, "B\u0142ad odczytu konfiguracji. Parametr ma nieobslugiwana wartosc: " + s);
      }

      throw e;
    }
  }

  @Override
  public void setDefault() {

    // Empties the current selection in place, keeping the same list object the editor may hold;
    // the sort string is not reset. Before any read wybrane is null and nothing happens.
    if (wybrane != null) {
      wybrane.lista.clear();
    }
  }

  @Override
  public void wasChanged() {
    mgr.change();
    if (mgrSort != null) {
      mgrSort.change();
    }
  }

  @Override
  public void writeToManager() throws Exception {
    // Requires readFromManager to have set wybrane. Each column is written in the format the
    // readers parse: name qty with size 5 and title Ilosc becomes qty/5/Ilosc.
    String[] tab = new String[wybrane.lista.size()];

    for (int i = 0; i < wybrane.lista.size(); i++) {
      tab[i] = wybrane.lista.get(i).getName() + "/" + wybrane.lista.get(i).getRozmiar();
      String ttab = wybrane.lista.get(i).getTitle();
      if (ttab != null) {
        tab[i] += "/" + ttab;
      }
    }
    mgr.writeParam(tab);

    if (mgrSort != null) {
      mgrSort.writeParam(sortBy.getString());
    }
  }

  private class ColumnList implements TVEColumnsEditor.IColumnList {

    ArrayList<TVEColumnsEditor.Column> lista;

    public ColumnList() {
      this.lista = new ArrayList<>();
    }

    public void addlColumn(TVEColumnsEditor.Column newColumn) {
      lista.add(newColumn);
    }

    /**
     * Returns the backing list itself, not a copy, so edits made through it change this
     * parameter's selection.
     */
    @Override
    public ArrayList<TVEColumnsEditor.Column> getList() {
      return this.lista;
    }
  }

  private class SortBy implements TVEColumnsEditor.SortByColumn {

    private String sortBy;

    public SortBy(String c) {
      this.sortBy = c;
    }

    @Override
    public String getString() {
      return this.sortBy;
    }

    @Override
    public void setString(String s) {
      this.sortBy = s;
    }
  }
}
