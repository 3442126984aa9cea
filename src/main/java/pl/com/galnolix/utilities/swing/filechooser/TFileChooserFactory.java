/*
 * Builds file choosers; its one factory method returns a chooser limited to directories and opened
 * at the given start directory.
 */
package pl.com.galnolix.utilities.swing.filechooser;

import javax.swing.JFileChooser;

/**
 * Fabryka okien wyboru plików i katalogów.
 */
public class TFileChooserFactory {

  /**
   * Private, so the class is used only through its static method.
   */
  private TFileChooserFactory() {
  }

  /**
   * Tworzy okno wyboru katalogu.
   *
   * @param startDir katalog startowy (zaznaczony na wejściu)
   */
  public static JFileChooser createDirectoriesChooserDialog(String startDir) {
    return new TFileChooser(JFileChooser.DIRECTORIES_ONLY, startDir, "", TFileChooser.FileAction.CHOOSE, false);
  }
}
