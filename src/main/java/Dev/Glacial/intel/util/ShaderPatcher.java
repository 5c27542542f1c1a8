package Dev.Glacial.intel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShaderPatcher {

    private static final Logger LOGGER = LogManager.getLogger("PMWeather-ShaderPatcher");

    // These patterns find pow() calls with the constant exponents 0.25 and 0.1.
    private static final Pattern POW_QUARTER_PATTERN = Pattern.compile("pow\\(([^,]+), 0.25\\)");
    private static final Pattern POW_TENTH_PATTERN = Pattern.compile("pow\\(([^,]+), 0.1\\)");

    /**
     * Applies known compatibility fixes to a shader's source code, specifically for Intel GPUs.
     * This method only modifies the code if it contains patterns known to cause issues.
     *
     * @param shaderSource The raw GLSL source code of the shader.
     * @return The patched shader source code, or the original source if no patches were needed.
     */
    public static String applyIntelFix(String shaderSource) {
        if (shaderSource == null || shaderSource.isEmpty()) {
            return shaderSource;
        }

        LOGGER.info("Applying universal Intel compatibility patches to shader source...");
        String patchedSource = shaderSource;
        int patchCount = 0;

        // Patch 1: Replace pow(x, 0.25) with sqrt(sqrt(max(x, 0.0)))
        Matcher quarterMatcher = POW_QUARTER_PATTERN.matcher(patchedSource);
        if (quarterMatcher.find()) {
            // Clamp to zero so negative inputs don't produce NaN.
            patchedSource = quarterMatcher.replaceAll("sqrt(sqrt(max($1, 0.0)))");
            patchCount++;
            LOGGER.debug("Applied universal patch: pow(..., 0.25) -> sqrt(sqrt(max(..., 0.0)))");
        }

        // Patch 2: Replace pow(x, 0.1) with pow(max(x, 0.0), 0.1)
        Matcher tenthMatcher = POW_TENTH_PATTERN.matcher(patchedSource);
        if (tenthMatcher.find()) {
            // Its output has a comma inside the first argument, so applying this method twice does
            // not wrap max() again.
            patchedSource = tenthMatcher.replaceAll("pow(max($1, 0.0), 0.1)");
            patchCount++;
            LOGGER.debug("Applied universal patch: pow(..., 0.1) -> pow(max(..., 0.0), 0.1)");
        }
        
        // Patch 3: Replace the old bgc calculation
        String badBgcCalc = "bgc = pow(bgc, 0.5)*0.1;";
        String goodBgcCalc = "bgc = sqrt(bgc)*0.5;";
        if (patchedSource.contains(badBgcCalc)) {
            patchedSource = patchedSource.replace(badBgcCalc, goodBgcCalc);
            patchCount++;
            LOGGER.debug("Applied specific patch for old bgc calculation.");
        }

        // Counts kinds of patch applied, not occurrences, so the value is at most 3.
        if (patchCount > 0) {
            LOGGER.info("Successfully applied {} universal shader patch(es).", patchCount);
        } else {
            LOGGER.warn("No problematic pow() calls were found to patch. The shader might already be fixed or is in an unknown format.");
        }

        return patchedSource;
    }
}
