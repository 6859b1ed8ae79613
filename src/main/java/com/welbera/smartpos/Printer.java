/*
 * Queues text on the Printer2 singleton and starts printing through it.
 */
package com.welbera.smartpos;

import com.welbera.smartpos.printer.Align;
import com.welbera.smartpos.printer.FontConfig;
import com.welbera.smartpos.printer.FontLattice;
import com.welbera.smartpos.printer.PrintRespCode;
import com.welbera.smartpos.printer.Printer2;
import com.welbera.smartpos.printer.TextEntity;

public class Printer {

    public void addTextInLine(String text, FontConfig config) {
        Printer2.getInstance().addTextInLine(new TextEntity(text, FontLattice.TWENTY_FOUR, false, Align.LEFT));
    }

    public PrintRespCode startPrint(){
        // Maps the result by constant name, so valueOf throws IllegalArgumentException if
        // PrintRespCode has no constant with that name.
        return PrintRespCode.valueOf(Printer2.getInstance().startPrint().name());
    }

}
