/*
 * A base for both tab fragments: when attached it creates phonebookConfig and loads it from the
 * path given by initPanels, which subclasses may override. A load error is logged and the config
 * object is kept.
 */
package com.prileza.wsmguest.ui.fragments;

import android.app.Activity;

import com.prileza.utils.XmlConfigPhbook;
import com.prileza.utils.common.AppDirs;
import com.prileza.utils.common.WLog;

public abstract class PhonebookOptionsDoubleListFragment extends DoubleListFragment
{
    private static boolean debugLog = false;

	protected XmlConfigPhbook phonebookConfig;
	
	/**
	 * Default source for phonebookConfig; the Options tab overrides it with the default connection
	 * properties file.
	 */
	protected String initPanels()
	{
        return AppDirs.getPrivatePath("tmp_properties.xml");
    }

	@Override
    public void onAttach(Activity activity)
    {
        if (debugLog)
        {
            WLog.v("PhonebookOptionsDoubleListFragment : " + "onAttach");
        }

        super.onAttach(activity);

        String tempFile = initPanels();
        phonebookConfig = new XmlConfigPhbook();
        int err = phonebookConfig.load(tempFile);

        // A non-zero code from load is a failure; it is only logged, and phonebookConfig stays
        // assigned.
        if (err != 0)
        {
            WLog.e("Error while load phonebook from file." + "\n"
                    + "File = " + tempFile + " "
                    + "errcode = " + err);
        }
    }

	public final XmlConfigPhbook getPhonebookConfig()
	{
		return phonebookConfig;
	}
}
