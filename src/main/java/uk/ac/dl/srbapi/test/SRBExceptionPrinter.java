/*
 * Throws and catches an SRBException built from a message and a code, then prints only
 * getMessage() to show its text.
 */
package uk.ac.dl.srbapi.test;

import edu.sdsc.grid.io.srb.SRBException;

public class SRBExceptionPrinter {

    public static void main(String[] args) throws Exception {
        try {
           throw new SRBException("dd", -1);

        } catch (Exception e) {

            System.out.println(e.getMessage());

        }

    }
}
