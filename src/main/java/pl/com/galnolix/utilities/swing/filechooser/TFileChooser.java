package pl.com.galnolix.utilities.swing.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * <p>Tytuł: TfileChooser</p>
 * <p>Opis: Klasa bazująca na standardowym JFileChooser'ze ułatwiająca obsługę</p>
 */

class TFileChooser extends JFileChooser {
  private static final long serialVersionUID = 1L;

  /**
   * Rodzaj okna: wybór plików/operacja tworzenia pliku
   */
  enum FileAction {CHOOSE, SAVE};

  /**
   * Konstruktor
   *  
   * @param fileChooserMode - tryb wyboru: pliki / katalogi
   * @param intStartDir - katalog startowy
   * @param intFileName - nazwa pliku lub rozszerzenie
   * @param mode - określenie rodzaju operacji
   * @param isExtension - czy skojarzony jest z rozszerzeniem?
   */
  TFileChooser(int fileChooserMode, String intStartDir, String intFileName, FileAction mode, boolean isExtension) {
    super(intStartDir);

    if (fileChooserMode != JFileChooser.DIRECTORIES_ONLY) {
      // An empty name selects the start directory itself ("/."), so no file name is suggested.
      if (intFileName != null && intFileName.equals(""))
        this.setSelectedFile(new File(intStartDir + "/."));
      else
        this.setSelectedFile(new File(intStartDir + "/" + intFileName));
    }
    else {
      // In directory mode the name is ignored and the start directory is selected.
      this.setSelectedFile(new File(intStartDir + "/."));
    }

    //Sprawdzenie rodzaju operacji
    if (mode == FileAction.CHOOSE) {
        this.setApproveButtonText("Wybierz");
        if (fileChooserMode == JFileChooser.DIRECTORIES_ONLY) {
          this.setApproveButtonToolTipText("Wybierz katalog");
        }
        else {
          this.setApproveButtonToolTipText("Wybierz plik");
        }
    }
    else {
        this.setApproveButtonText("Zapisz");
        this.setApproveButtonToolTipText("Zapisz plik");
    }

    //Wybór plików czy katalogów
    this.setFileSelectionMode(fileChooserMode);

    //Ustawienie filtru?
    if (fileChooserMode != JFileChooser.DIRECTORIES_ONLY && intFileName != null && intFileName.length() > 0) {
      // Without a name, or in directory mode, no filter is set and every file is listed.
      this.setFileFilter(new TFileFilter(intFileName, isExtension));
    }
  }


  /**
   * Niestandardowy filtr plików dla okna pobierania lub zapisu pliku
   * (filtrowanie do aktualnego rozszerzenia (*.*doc*) do nazwy pliku lub do automatycznego rozszerzenia)
   *
   */
  private class TFileFilter extends FileFilter {
    private String locFileName  = "";   //intFileName
    private final boolean locIsExtension;

    public TFileFilter(String intFileName, boolean isExtension) {
      super();
      locFileName = intFileName;
      locIsExtension = isExtension;
    }

    public boolean accept(File f) {
      if (f.isFile()) {
        if (locIsExtension) {
          // Extension match is case-sensitive: with ".doc", "a.doc" passes but "a.DOC" does not.
          if (f.getName().endsWith(locFileName)) return true;
        }
        else {
          // Only files whose whole name equals locFileName, ignoring case, pass.
          if (f.getName().compareToIgnoreCase(locFileName) == 0) return true;
        }
        return false;
      }
      else {
        // Directories always pass so the user can still navigate.
        return true;
      }
    }

    public String getDescription() {
      return locFileName;
    }
  }
}
