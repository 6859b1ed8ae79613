package com.evretec.smartposapi.aidl;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.evretec.mtdapos.aidl.MtdaPosService;
import com.welbera.smartposapi.DeviceMaster;

/**
 * Gets the smart POS API from the terminal's "mtdapos" system service (MtdaPosService), through the
 * context given to DeviceMaster.init. Each call looks the service up again, so a restarted service
 * is found.
 */
public class ApiServiceFactory
{
    private static final String SERVICE_NAME = "mtdapos";
    private static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

    private ApiServiceFactory()
    {
    }

    public static ApiServiceFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param type the API asked for (the scanner asks for 1); the service serves one API binder
     *             for all of them
     * @throws RemoteException when the service is not there or does not answer
     */
    public ISmartPosApi getSmartPosApi(int type) throws RemoteException
    {
        Context context = DeviceMaster.getInstance().getContext();
        Object service = context == null ? null : context.getSystemService(SERVICE_NAME);
        if (!(service instanceof IBinder)) {
            throw new RemoteException("No " + SERVICE_NAME + " service");
        }
        return ISmartPosApi.Stub.asInterface(MtdaPosService.Stub.asInterface((IBinder) service).getBinder());
    }
}
