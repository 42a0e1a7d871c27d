/*
 * Float-typed secured value registered with type J_FLOAT; getData, setData, addData and subData
 * each forward m_shandle and the value to the float-specific native calls on the Ngsm singleton.
 */
package com.callalin.ngsm;

/**
 * Detection 변수
 * @param <Float> 객체형 float
 */
public class NgsmFloat extends NgsmSecuData<Float>
{
    public NgsmFloat() {
        super(EJavaDataType.J_FLOAT);
    }

    @Override
    public Float getData(){ return Ngsm.getInst().ngsmNativeGetSecuDataFloat(m_shandle); }

    @Override
    public boolean setData(Float data) {
        return Ngsm.getInst().ngsmNativeSetSecuDataFloat(m_shandle, data);
    }

    @Override
    public boolean addData(Float data) { return Ngsm.getInst().ngsmNativeAddSecuDataFloat(m_shandle, data); }

    @Override
    public boolean subData(Float data) { return Ngsm.getInst().ngsmNativeSubSecuDataFloat(m_shandle, data); }

}
