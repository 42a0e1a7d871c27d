/*
 * Integer-typed secured value registered as J_NORMAL and served by the long-based native calls on
 * the Ngsm singleton; getData casts the long to int, keeping its low 32 bits.
 */
package com.callalin.ngsm;

/**
 * Detection 변수
 * @param <Integer> 객체형 int
 */
public class NgsmInt extends NgsmSecuData<Integer>
{
	public NgsmInt() 	{
		super(EJavaDataType.J_NORMAL);
	}

	@Override
	public Integer getData(){ return (int)Ngsm.getInst().ngsmNativeGetSecuData(m_shandle); }

	@Override
	public boolean setData(Integer data) {
		return Ngsm.getInst().ngsmNativeSetSecuData(m_shandle, data);
	}

	@Override
	public boolean addData(Integer data) { return Ngsm.getInst().ngsmNativeAddSecuData(m_shandle, data); }

	@Override
	public boolean subData(Integer data) { return Ngsm.getInst().ngsmNativeSubSecuData(m_shandle, data); }
}
