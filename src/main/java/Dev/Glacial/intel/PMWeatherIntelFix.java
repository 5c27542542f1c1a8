/*
 * Serves as the NeoForge mod entry point, whose constructor only writes a load message to the
 * shared logger.
 */
package Dev.Glacial.intel;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("pmweather_intelfix")
public class PMWeatherIntelFix {

	public static final String MOD_ID = "pmweather_intelfix";
	public static final Logger LOGGER = LogManager.getLogger("PMWeather Intel Fix");
	
	/**
	 * NeoForge calls this once during mod loading and passes in the mod event bus.
	 */
	public PMWeatherIntelFix(final IEventBus modEventBus) {
		LOGGER.info("PMWeather Intel GPU Compatibility Fix loaded");
	}

}
