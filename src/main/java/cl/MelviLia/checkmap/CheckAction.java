/*
 * Contract for objects holding an int array of check numbers that callers can read, replace or
 * invalidate.
 */
package cl.MelviLia.checkmap;

public interface CheckAction {
	public int[] getCheckNum();
	public void invaliChenkNum();
	public void setCheckNum(int[] checknum);
}
