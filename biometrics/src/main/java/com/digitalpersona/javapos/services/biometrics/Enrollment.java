/*
 * Hands an array of pre-enrollment templates to the SDK engine one at a time and returns the
 * enrollment template the engine builds from them. CreateEnrollmentFmd stores the array, resets
 * count and passes itself to the engine as the callback, which then calls GetFmd.
 */
package com.digitalpersona.javapos.services.biometrics;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;

public class Enrollment implements Engine.EnrollmentCallback {
    public Fmd EnrollmentFmd;
    private Fmd[] m_fmds;
    int count;

    public Engine.PreEnrollmentFmd GetFmd(Fmd.Format format) {
        // Returns null once count reaches the array's end or meets a null slot. For example, with
        // three templates the fourth call returns null.
        if (count < m_fmds.length && m_fmds[count] != null){
            Engine.PreEnrollmentFmd prefmd = new Engine.PreEnrollmentFmd();
            prefmd.fmd = m_fmds[count];
            prefmd.view_index = 0;
            count++;
            return prefmd;
        }
        else{
            return null;
        }
    }

	public Fmd CreateEnrollmentFmd (Fmd[] fmds, Fmd.Format format) throws UareUException{
        this.m_fmds = fmds;
        EnrollmentFmd = null;

        Engine engine = UareUGlobal.GetEngine();
        this.count = 0;
        return engine.CreateEnrollmentFmd(format, this);
	}
}
