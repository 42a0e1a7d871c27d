/*
 * Double-typed secured value registered with type J_DOUBLE; getData, setData, addData and subData
 * each forward m_shandle and the value to the double-specific native calls on the Ngsm singleton.
 */
package com.callalin.ngsm;

/**
 * Detection 변수
 * @param <Double> 객체형 double
 */
public class NgsmDouble extends NgsmSecuData<Double>
{
    public NgsmDouble() {
        super(EJavaDataType.J_DOUBLE);
    }

    @Override
    public Double getData(){ return Ngsm.getInst().ngsmNativeGetSecuDataDouble(m_shandle); }

    @Override
    public boolean setData(Double data) {
        return Ngsm.getInst().ngsmNativeSetSecuDataDouble(m_shandle, data);
    }

    @Override
    public boolean addData(Double data) { return Ngsm.getInst().ngsmNativeAddSecuDataDouble(m_shandle, data); }

    @Override
    public boolean subData(Double data) { return Ngsm.getInst().ngsmNativeSubSecuDataDouble(m_shandle, data); }

}
