package uk.ac.dl.srbapi.test;

import edu.sdsc.grid.io.srb.SRBException;

public class SRBExceptionPrinter {

    public static void main(String[] args) throws Exception {
        int test;

        try {
            test = -1;
           // Prints the message that SRBException builds from the text "dd" and the code -1.
           throw new SRBException("dd", test);

        } catch (Exception e) {

            System.out.println(e.getMessage());

        }

    }
}
