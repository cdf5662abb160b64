package card

import app.proxy.ModuleUiInterface

/**
 * The fluid-card module's UI side; the module offers none today.
 */
interface FluidUiInterface : ModuleUiInterface
