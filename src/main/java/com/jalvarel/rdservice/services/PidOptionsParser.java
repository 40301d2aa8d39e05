/*
 * Reads PID options XML with Simple's Persister and validates version and Opts fields in a fixed
 * order. The first failing field raises an RDServiceCaptureException with that field's code, so
 * the order of checks decides which code a caller sees.
 */
package com.jalvarel.rdservice.services;

import com.jalvarel.rdservice.entities.Opts;
import com.jalvarel.rdservice.entities.PidOptions;
import com.jalvarel.rdservice.exceptions.RDServiceCaptureException;
import com.jalvarel.rdservice.misc.IntUtils;
import com.jalvarel.rdservice.misc.StringUtils;

import org.simpleframework.xml.core.Persister;

public class PidOptionsParser implements IPidOptionsParser {

    private static final String PID_OPTIONS_VERSION_SUPPORTED = "1.0";

    @Override
    public PidOptions parse(String pidOptionsXml) {
        try {
            // Malformed XML, or a null Opts later on, fails with an exception that the outer catch
            // turns into code 100.
            PidOptions pidOptions = new Persister().read(PidOptions.class, pidOptionsXml);

            // Exact string match: "1.0" passes and "1.00" is rejected.
            if (StringUtils.isNullOrEmpty(pidOptions.getVersion()) || !pidOptions.getVersion().equals(PID_OPTIONS_VERSION_SUPPORTED))
                throw new RDServiceCaptureException(100, "PidOptions version is either not specified or not supported");

            Opts opts = pidOptions.getOpts();

            if (StringUtils.isNullOrEmpty(opts.getPidVersion()))
                throw new RDServiceCaptureException(150);

            // Any value IntUtils.isParceable accepts passes; no range is checked.
            if (StringUtils.isNullOrEmpty(opts.getFormat()) || !IntUtils.isParceable(pidOptions.getOpts().getFormat()))
                throw new RDServiceCaptureException(190);

            // The timeout must be a positive integer, so "0" or "-5" gives 160.
            if (StringUtils.isNullOrEmpty(opts.getTimeout()) ||
                    !IntUtils.isParceable(opts.getTimeout()) || IntUtils.parse(opts.getTimeout()) <= 0) {
                throw new RDServiceCaptureException(160);
            }

            // 0 - 10

            if (StringUtils.isNullOrEmpty(opts.getFingerCount()) || !IntUtils.isParceable(opts.getFingerCount())) {
                throw new RDServiceCaptureException(120);
            }

            int fingerCount = IntUtils.parse(opts.getFingerCount());
            // For example, "11" passes isParceable but fails here with 120.
            if (fingerCount < 0 || fingerCount > 10)
                throw new RDServiceCaptureException(120);

            // 0-2

            if (StringUtils.isNullOrEmpty(opts.getFingerType()) || !IntUtils.isParceable(opts.getFingerType()))
                throw new RDServiceCaptureException(110);

            int fingerType = IntUtils.parse(opts.getFingerType());
            if (fingerType < 0 || fingerType > 2)
                throw new RDServiceCaptureException(110);


            // 0-2
            if (StringUtils.isNullOrEmpty(opts.getIrisCount()) || !IntUtils.isParceable(opts.getIrisCount()))
                throw new RDServiceCaptureException(140);

            int irisCount = IntUtils.parse(opts.getIrisCount());
            if (irisCount < 0 || irisCount > 2)
                throw new RDServiceCaptureException(140);

            // Together with the range check this lets only 0 through: "1" passes the 0-2 range and
            // then fails here with 760.
            if (irisCount > 0)
                throw new RDServiceCaptureException(760);

            if (StringUtils.isNullOrEmpty(opts.getIrisType()) ||
                    !IntUtils.isParceable(opts.getIrisType()) ||
                    IntUtils.parse(opts.getIrisType()) != 0)
                throw new RDServiceCaptureException(130);

            // 0-1
            if (StringUtils.isNullOrEmpty(opts.getPhotoCount()) || !IntUtils.isParceable(opts.getPhotoCount()))
                throw new RDServiceCaptureException(100);
            int photoCount = IntUtils.parse(opts.getPhotoCount());
            if (photoCount < 0 || photoCount > 1)
                throw new RDServiceCaptureException(100);

            // Only photo type 0 is accepted
            if (StringUtils.isNullOrEmpty(opts.getPhotoType()) ||
                    !IntUtils.isParceable(opts.getPhotoType()) ||
                    IntUtils.parse(opts.getPhotoType()) != 0)
                throw new RDServiceCaptureException(100);

            return pidOptions;

        } catch (RDServiceCaptureException e) {
            throw e;
        } catch (Throwable e) {
            throw new RDServiceCaptureException(100, e);
        }
    }
}
