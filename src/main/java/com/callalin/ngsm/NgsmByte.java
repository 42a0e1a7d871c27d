/*
 * Byte-typed secured value whose storage sits in native code behind m_shandle; every accessor goes
 * through the long-based calls on the Ngsm singleton, and getData casts the returned long to byte,
 * so 300 reads back as 44.
 */
package com.callalin.ngsm;

/**
 * Detection 변수
 * @param <Byte> 객체형 byte
 */
public class NgsmByte extends NgsmSecuData<Byte>
{
	public NgsmByte() 	{
		super(EJavaDataType.J_NORMAL);
	}

	@Override
	public Byte getData(){ return (byte)Ngsm.getInst().ngsmNativeGetSecuData(m_shandle); }

	@Override
	public boolean setData(Byte data) {
		return Ngsm.getInst().ngsmNativeSetSecuData(m_shandle, data);
	}

	@Override
	public boolean addData(Byte data) { return Ngsm.getInst().ngsmNativeAddSecuData(m_shandle, data); }

	@Override
	public boolean subData(Byte data) { return Ngsm.getInst().ngsmNativeSubSecuData(m_shandle, data); }
}
