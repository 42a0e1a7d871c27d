/*
 * Long-typed secured value registered as J_NORMAL; it maps directly onto the long-based native
 * calls on the Ngsm singleton, with no narrowing on read.
 */
package com.callalin.ngsm;

/**
 * Detection 변수
 * @param <Long> 객체형 long
 */
public class NgsmInt64 extends NgsmSecuData<Long>
{
	public NgsmInt64() 	{
		super(EJavaDataType.J_NORMAL);
	}

	@Override
	public Long getData(){ return Ngsm.getInst().ngsmNativeGetSecuData(m_shandle); }

	@Override
	public boolean setData(Long data) {
		return Ngsm.getInst().ngsmNativeSetSecuData(m_shandle, data);
	}

	@Override
	public boolean addData(Long data) { return Ngsm.getInst().ngsmNativeAddSecuData(m_shandle, data); }

	@Override
	public boolean subData(Long data) { return Ngsm.getInst().ngsmNativeSubSecuData(m_shandle, data); }
}
