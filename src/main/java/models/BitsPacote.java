/*
 * Reads and writes single bits of an int at zero-based positions; for example, bitWrite(5, 1,
 * true) gives 7.
 */
package models;

public class BitsPacote {

	public boolean getBit(int valor, int position)
	{
		return (valor >>> position & 0x01) != 0;
	}

	private int bitSet(int valor, int bit)
	{
		return valor | (1 << bit);
	}

	private int bitClear(int valor, int bit)
	{
		return valor & ~(1 << bit);
	}

	public int bitWrite(int valor, int bit, boolean valorBit)
	{
		if(valorBit) {
			return bitSet(valor, bit);
		} else {
			return bitClear(valor, bit);
		}
	}
}
