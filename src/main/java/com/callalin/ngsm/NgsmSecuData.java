/*
 * Wraps a value held on the native side behind a long handle. The constructor asks Ngsm for a
 * handle by type code, and subclasses route add, get, set and subtract through it. releaseData or
 * finalization frees the handle.
 */
package com.callalin.ngsm;

public abstract class NgsmSecuData<T> {

    protected enum EJavaDataType{
        J_NORMAL(1),
        J_FLOAT(2),
        J_DOUBLE(3);

        private int secuData ;

        EJavaDataType(int secuData)
        {
            this.secuData = secuData;
        }

        public int getSecuData(){
            return this.secuData;
        }
    }
    protected final long INVALID_SECU_KEY = 0;
    protected long m_shandle = 0;

    protected NgsmSecuData(EJavaDataType type){
        m_shandle = Ngsm.getInst().ngsmNativeCreateSecuData(type.getSecuData());
    }

    @Override
    protected void finalize() throws Throwable {
        // Zero marks a handle already freed by releaseData, so finalization then skips a second
        // native release.
        if(m_shandle!=INVALID_SECU_KEY)
            Ngsm.getInst().ngsmNativeReleaseSecuData(m_shandle);
        super.finalize();
    }

    public void releaseData(){
        Ngsm.getInst().ngsmNativeReleaseSecuData(m_shandle);
        m_shandle = INVALID_SECU_KEY;
    }

    public abstract boolean addData(T data);
    public abstract T getData();
    public abstract boolean setData(T data);
    public abstract boolean subData(T data);
}
