/*
 * Describes a label design: its fields, its size in millimetres, the paper layout, margins and
 * gaps for system printing, and the head size and vertical gap for dedicated label printers.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Dimension;

public interface ILabelFormat
{
    public enum EPaperType
    {
        P0_A4, P1_A5, P2_B4, P3_B5, P4_DL, P5_C5, P6_B5, P7_UserDefined
    }

    public enum EPaperOrientation
    {
	Portait, Lanscape
    }

    ILabelFormatFieldBase[] getFields();

    Dimension getSizeMm();

    // drukowanie systemowe
    EPaperType getSysPrnPageLayoutPaperType();

    Dimension getSysPrnPaperSize();

    EPaperOrientation getSysPrnPaperOrientation();

    int getSysPrnDeadXMm();

    int getSysPrnDeadYMm();

    int getSysPrnGapLeftMm();

    int getSysPrnGapTopMm();

    int getSysPrnGapXMm();

    int getSysPrnGapYMm();

    // drukowanie dedykowane na drukarkach etykiet
    int getSpecPrnHeadSizeMm();

    int getSpecPrnGapYMm();
}
