/*
 * Receives one text write with its offset and length; the tests pass lambdas.
 */
package unnamed;

public interface WriteTarget {
   void write(int offset, int length, String text);
}
