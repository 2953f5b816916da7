/*
 * The root DeviceResponse message with an output part and an optional input part, plus static
 * helpers that build those parts. The helpers return a successful input holding one typed value,
 * an aborted cashier-keyboard input, or an output from a device target and a result type.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.requests.ResultState;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

@Getter
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "DeviceResponse")
public class DeviceResponse extends AbstractResponse
{
	@XmlElement
	@Element(name = "Output")
	private Output output;

	@XmlElement
	@Element(name = "Input", required = false)
	private Input input;

	public static <T> Input buildInput(final T value, final String requiredField)
	{
		final var builder = buildBaseInput();
		// The name of the requested field picks which typed slot gets the value. For example,
		// ("GetAmount", 250) sets inNumber to 250.
		switch (requiredField)
		{
			// The casts throw ClassCastException when the value's runtime type does not fit the
			// chosen slot.
			case "GetMenu", "GetAmount", "GetDecimals" -> builder.inNumber((Integer) value);
			case "GetConfirmation" -> builder.inBoolean((Boolean) value);
			case "GetChar" -> builder.inString((String) value);
			// For any other field name only a message is printed, and the input is built with its
			// target and result set but no value.
			default -> System.out.println("Input value not supported");
		}

		return builder.build();
	}

	public static Input buildAbortInput()
	{
		// Unlike the other helpers, this sets the result to aborted and leaves no input value.
		return Input.builder().inDeviceTarget(DeviceTarget.CASHIER_KEYBOARD.toString())
				.inResult(ResultState.ABORTED.toString()).build();
	}

	private static Input.InputBuilder buildBaseInput()
	{
		// The shared starting point for buildInput, which always reports success from the cashier
		// keyboard.
		return Input.builder().inDeviceTarget("CashierKeyboard").inResult(ResultState.SUCCESS.toString());
	}

	public static Output buildOutput(final OutDeviceTargetType deviceTargetType, final OutResultType resultType)
	{
		return Output.builder().outDeviceTarget(deviceTargetType).outResult(resultType).build();
	}
}
