// Helpers of the example program.
function describe(point, list) {
  var sum = point.x + point.y;
  var text = "sum " + sum + " of " + list.length;
  return text;
}
