/*
 * Short-typed wrapper that passes each add, set, subtract and read to Ngsm's native calls on the
 * inherited handle, created with the J_NORMAL type code.
 */
package com.callalin.ngsm;

public class NgsmShort extends NgsmSecuData<Short> {

    public NgsmShort() {
        super(EJavaDataType.J_NORMAL);
    }

    @Override
    public boolean addData(Short data) {

        return Ngsm.getInst().ngsmNativeAddSecuData(m_shandle,data);
    }

    @Override
    public Short getData() {
        // The native result is cast down to short before it is boxed into the returned Short.
        return (short)Ngsm.getInst().ngsmNativeGetSecuData(m_shandle);
    }

    @Override
    public boolean setData(Short data) {

        return Ngsm.getInst().ngsmNativeSetSecuData(m_shandle,data);
    }

    @Override
    public boolean subData(Short data) {

        return Ngsm.getInst().ngsmNativeSubSecuData(m_shandle,data);
    }
}
